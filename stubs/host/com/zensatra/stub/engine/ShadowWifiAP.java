/* Engine stand-in: the native method of WifiAP, recorded by Engine. */
package com.zensatra.stub.engine;

import com.bf.wifiap.WifiAP;
import com.zensatra.stub.Engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WifiAP.class)
public class ShadowWifiAP {
	@Implementation
	protected void Register() {
		Engine.record("WifiAP.Register");
	}
}
