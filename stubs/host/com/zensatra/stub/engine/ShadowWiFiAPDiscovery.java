/* Engine stand-in: the native result callbacks of WiFiAPDiscovery, recorded by Engine. */
package com.zensatra.stub.engine;

import com.bf.wifiap.WiFiAPDiscovery;
import com.zensatra.stub.Engine;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WiFiAPDiscovery.class)
public class ShadowWiFiAPDiscovery {
	@Implementation
	protected void onCreateWifiApResult(boolean result, String msg) {
		Engine.record("WiFiAPDiscovery.onCreateWifiApResult", result, msg);
	}

	@Implementation
	protected void onConnectWifiAPResult(boolean result, String msg) {
		Engine.record("WiFiAPDiscovery.onConnectWifiAPResult", result, msg);
	}

	@Implementation
	protected void onDiscoverWifiAPResult(Map<String, String> ssids) {
		Engine.record("WiFiAPDiscovery.onDiscoverWifiAPResult", ssids);
	}
}
