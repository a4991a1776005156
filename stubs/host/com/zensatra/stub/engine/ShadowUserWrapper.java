/* Engine stand-in: the native login callback of UserWrapper, recorded by Engine. */
package com.zensatra.stub.engine;

import com.bf.prettysdk.UserWrapper;
import com.zensatra.stub.Engine;

import java.util.Hashtable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UserWrapper.class)
public class ShadowUserWrapper {
	@Implementation
	protected static void nativeOnLoginResult(String className, int logRet, Hashtable<String, String> logInfo) {
		Engine.record("UserWrapper.nativeOnLoginResult", className, logRet, logInfo);
	}
}
