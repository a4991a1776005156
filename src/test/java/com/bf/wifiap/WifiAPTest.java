/*
 * Tests the Wi-Fi peer calls against Robolectric's Wi-Fi and connectivity shadows, reading each
 * result from the last call recorded by Engine under the callback's name. Each test first sets up
 * the shadows' scan results, connection info, DHCP info or network state. It then calls a WifiAP
 * method and waits for the callback, which may be posted through the main looper or another
 * thread. Engine's record is cleared before every test, so a test sees only its own callbacks.
 */
package com.bf.wifiap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;

import com.zensatra.GameActivity;
import com.zensatra.stub.Backend;
import com.zensatra.stub.Engine;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The engine's Wi-Fi peer calls: discover, connect, create and destroy. */
@RunWith(RobolectricTestRunner.class)
public class WifiAPTest {
	/**
	 * Built fresh for each test; its WifiManager is the one the shadows below act on.
	 */
	private GameActivity activity;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Clears the calls recorded by an earlier test, so that await and Engine.last only find
		// this test's callbacks.
		Engine.clear();
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so posted
	 * callbacks run; returns null if the call never came, which lets the caller's assert fail.
	 */
	private static Engine.Call await(String name) throws InterruptedException {
		for (int i = 0; i < 100 && Engine.last(name) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Engine.last(name);
	}

	@Test
	public void discoverReportsOnlyBfNetworks() throws Exception {
		// One SSID carries the _BF_ marker and one does not; the expected map holds only the
		// first, paired with the pre-shared key.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Pixel_BF_42", "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2412),
				ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:02", "[WPA2-PSK]", -40, 2437)));
		WifiAP.discoverWifiAP();
		try {
			assertEquals(Collections.singletonMap("Pixel_BF_42", WiFiAPDiscovery.PRE_SHARED_KEY),
					await("WiFiAPDiscovery.onDiscoverWifiAPResult").arg(0));
		} finally {
			// The discovery object keeps a Timer in a private static field; cancelling it in
			// finally stops it whether or not the assert passed.
			Object discovery = ReflectionHelpers.getStaticField(WifiAP.class, "wifiApDis");
			((Timer) ReflectionHelpers.getField(discovery, "timer")).cancel();
		}
	}

	@Test
	public void connectReportsHostOnceJoined() throws Exception {
		// The device already reports the target SSID, but until the connectivity shadow says
		// connected, no result may be sent.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Pixel_BF_42");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F; // 127.0.0.1
		dhcp.ipAddress = 0x0200007F; // 127.0.0.2
		dhcp.dns1 = 0x012BA8C0; // 192.168.43.1, reported only
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiAP.connectWifiAP("Pixel_BF_42", WiFiAPDiscovery.PRE_SHARED_KEY);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// After half a second with Wi-Fi still not connected, no callback may have been recorded
		// yet.
		assertNull(Engine.last("WiFiAPDiscovery.onConnectWifiAPResult"));

		// Only once the Wi-Fi network is CONNECTED is the result expected, and its host is the
		// dns1 address rather than the gateway.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, true));
		assertEquals(Arrays.asList(true, "192.168.43.1"),
				Arrays.asList(await("WiFiAPDiscovery.onConnectWifiAPResult").args));
	}

	/** A device whose Wi-Fi refuses to enable the new network. */
	@Implements(WifiManager.class)
	public static class RefusingWifiManager extends ShadowWifiManager {
		@Implementation
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			// With enableNetwork refusing, the call must report false with an empty host and need
			// no connectivity change.
			return false;
		}
	}

	@Test
	@Config(shadows = RefusingWifiManager.class)
	public void connectReportsFalseWhenEnableNetworkFails() throws Exception {
		WifiAP.connectWifiAP("Pixel_BF_42", WiFiAPDiscovery.PRE_SHARED_KEY);
		assertEquals(Arrays.asList(false, ""), Arrays.asList(await("WiFiAPDiscovery.onConnectWifiAPResult").args));
	}

	@Test
	public void createFailsWithoutHotspotApiAndDestroyTurnsWifiBackOn() {
		WifiAP.createWifiAp("Pixel");
		// The result is read at once without await, so createWifiAp reports before it returns.
		assertEquals(Arrays.asList(false, ""), Arrays.asList(Engine.last("WiFiAPDiscovery.onCreateWifiApResult").args));
		// Wi-Fi is switched off even though creating the access point failed, and destroyWifiAP
		// has to switch it back on.
		assertFalse(wifi.isWifiEnabled());
		WifiAP.destroyWifiAP();
		assertTrue(wifi.isWifiEnabled());
	}
}
