/* Engine stand-in: the native callbacks of UpdateWrapper, recorded by Engine. */
package com.zensatra.stub.engine;

import com.bf.prettysdk.UpdateWrapper;
import com.zensatra.stub.Engine;

import java.util.Hashtable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UpdateWrapper.class)
public class ShadowUpdateWrapper {
	@Implementation
	protected static void nativeOnCheckResult(String className, int curRet, Hashtable<String, String> curResInfo) {
		Engine.record("UpdateWrapper.nativeOnCheckResult", className, curRet, curResInfo);
	}

	@Implementation
	protected static void nativeOnButtonClick(String className, int curRet) {
		Engine.record("UpdateWrapper.nativeOnButtonClick", className, curRet);
	}

	@Implementation
	protected static void nativeOnUpdateResult(String className, int curRet) {
		Engine.record("UpdateWrapper.nativeOnUpdateResult", className, curRet);
	}

	@Implementation
	protected static void nativeOnUpdateProgress(String className, int curPercent) {
		Engine.record("UpdateWrapper.nativeOnUpdateProgress", className, curPercent);
	}
}
