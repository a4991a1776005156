/*
 * Drives the platform SDK end to end under Robolectric against the local HTTP servers that Backend
 * routes. Each test resets the SDK's static state, the YYHSDKAPI fields and the server records,
 * then inits the SDK on a fresh Activity. It then calls login, pay, order query, plug-in status or
 * signature checks. Results come back three ways: listener callbacks as "code:msg" in got, Plugin
 * callbacks in plugin, and what the servers received, read through PlatformServer.requests and
 * counted. Work done off the main thread is waited for by polling with await, which also idles the
 * main looper.
 */
package com.renvanex.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renvanex.base.StandardEvent;
import com.renvanex.base.data.DeviceIdProvider;
import com.renvanex.base.remote.RemoteSwitch;
import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.OrderQueryAction;
import com.renvanex.platform.action.PluginsStatusAction;
import com.renvanex.platform.plugin.ExtendPlugin;
import com.renvanex.platform.plugin.PluginManager;
import com.renvanex.platform.util.Base64;
import com.renvanex.platform.util.LogAndVerifyUtil;
import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.ErrorMsg;
import com.yyh.sdk.YYHSDKAPI;
import com.zensatra.GameActivity;
import com.zensatra.stub.AnalyticsServer;
import com.zensatra.stub.Backend;
import com.zensatra.stub.PlatformServer;

import dalvik.system.DexFile;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registering AppDex as a shadow makes every DexFile built during these tests list the two entries
 * below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformSdkTest.AppDex.class)
public class PlatformSdkTest {
	/** The app's dex as an integrator's build gives it: one bundled plug-in. */
	@Implements(DexFile.class)
	public static class AppDex {
		/**
		 * Constructing a DexFile does nothing, so no file at path is opened.
		 */
		@Implementation
		protected void __constructor__(String path) {
		}

		@Implementation
		protected Enumeration<String> entries() {
			// A plain Activity sits beside Plugin, and the first test checks that only Plugin's
			// name goes into the plugin/status request.
			return Collections.enumeration(Arrays.asList("android.app.Activity", Plugin.class.getName()));
		}
	}

	/**
	 * Static, so whatever Plugin instance the SDK creates records here; setUp empties it.
	 */
	static final List<String> plugin = new ArrayList<String>();

	/**
	 * Records init, resume, each new intent's action, logined and every callFunction name in
	 * plugin, which the tests compare in order.
	 */
	public static class Plugin implements ExtendPlugin {
		public void init(Context c) { plugin.add("init"); }
		public void onStart() {}
		public void onResume() { plugin.add("resume"); }
		public void onPause() {}
		public void onStop() {}
		public void onNewIntent(Intent i) { plugin.add(i.getAction()); }
		public void onLogined() { plugin.add("logined"); }
		public void onRelease() {}
		public boolean isSupportFunction(String f) { return false; }
		public void callFunction(String f) { plugin.add(f); }
		public void callFunction(String f, String[] a) {}
	}

	final List<String> got = new ArrayList<String>();
	/**
	 * A null message reads "100:null" and an empty one "202:", which the asserts rely on.
	 */
	final PlatformSdkListener listener = new PlatformSdkListener() {
		public void onCallBack(int code, String msg) {
			got.add(code + ":" + msg);
		}
	};
	Activity activity;
	/**
	 * Kept in setUp so tearDown can restore it.
	 */
	Thread.UncaughtExceptionHandler systemHandler;

	@Before
	public void setUp() throws Exception {
		// Routes the server hosts to this sandbox's copies of the server classes before any
		// request, so the records cleared next are the ones the SDK's requests fill.
		Backend.start();
		AnalyticsServer.clear();
		RemoteSwitch.setDisabled(false);
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		// StandardEvent's static entry goes back to null through reflection, so no test starts
		// with the previous test's value.
		Field entry = StandardEvent.class.getDeclaredField("entry");
		entry.setAccessible(true);
		entry.set(null, null);
		// These fields script the YYHSDKAPI calls: no account and no error gives a cancelled
		// login, and paid false with failCode 1 makes pay fail with 201.
		YYHSDKAPI.account = null;
		YYHSDKAPI.loginError = null;
		YYHSDKAPI.paid = false;
		YYHSDKAPI.failCode = 1;
		PlatformServer.requests.clear();
		PlatformServer.pluginStatus.clear();
		plugin.clear();
		// A boolean field is set back to false and the other is emptied as a Map, so the init
		// below finds PluginManager as before any run.
		for (String name : new String[] {"initialized", "plugins"}) {
			Field f = PluginManager.class.getDeclaredField(name);
			f.setAccessible(true);
			if (f.getType() == boolean.class) f.set(null, false); else ((Map<?, ?>) f.get(null)).clear();
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Runs after every reset, since init must see the cleared state; it starts Plugin, whose
		// init some tests await.
		PlatformSdk.getInstance().init(activity);
	}

	@After
	public void tearDown() {
		// the analytics SDK's CrashHandler ends the process: the default handler goes back
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
	}

	/**
	 * Polls at most 500 times, idling the main looper and sleeping 20 ms each round, so it gives
	 * up after about 10 s and fails with the list's contents.
	 */
	void await(List<?> list, int n) throws InterruptedException {
		for (int i = 0; i < 500 && list.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("waited for " + n + " in " + list, list.size() >= n);
	}

	/**
	 * A fresh map each call, since pay writes the server's trade_code, notify URL and callback
	 * into the map it is given.
	 */
	Map<String, String> order(String id, String product) {
		Map<String, String> order = new HashMap<String, String>();
		order.put("order_id", id);
		order.put("product_id", product);
		order.put("product_name", "Gems");
		order.put("product_price", "600");
		return order;
	}

	@Test
	@Config(qualifiers = "land")
	public void gameActivityStartsTheSdkWithItsSettingsAndLifecycle() throws Exception {
		await(plugin, 1);
		assertEquals("[\"" + Plugin.class.getName() + "\"]",
				sent("plugin/status").getJSONObject("data").getString("plgs"));
		// With no account scripted, these bring a cancelled login and a payment result: two
		// callbacks, cleared before GameActivity starts.
		UserInterface.getInstance().login(listener);
		PaymentInterface.getInstance().pay(order("o-init", "gem"), listener);
		await(got, 2);
		got.clear();
		// Nulled, so the asserts below can only pass on a cpInfo that GameActivity sets.
		YYHSDKAPI.cpInfo = null;
		Robolectric.buildActivity(GameActivity.class).setup().newIntent(new Intent("again"));
		assertEquals(Arrays.asList("100:null", "205:null"), got);
		assertEquals(0, YYHSDKAPI.cpInfo.orientation);
		assertTrue(YYHSDKAPI.cpInfo.needAccount);
		assertEquals(10086, YYHSDKAPI.cpInfo.loginId);
		assertEquals("5001001", YYHSDKAPI.cpInfo.appid);
		// init appears twice, once from setUp's init and once from GameActivity's, followed by the
		// resume and the new intent's action.
		assertEquals(Arrays.asList("init", "init", "resume", "again"), plugin);
	}

	@Test
	public void loginThirdThenServer() throws Exception {
		YYHSDKAPI.account = new Account(42, "ticket-42", "neo");
		UserInterface.getInstance().login(listener);
		await(got, 1);
		// The four characters "102:" are cut off to leave the user JSON; the pid 20012_42 is
		// platform_id and uid joined by "_", as the server builds it.
		JSONObject user = new JSONObject(got.get(0).substring(4));
		assertEquals("102", got.get(0).substring(0, 3));
		assertEquals("neo", user.getString("uname"));
		assertEquals(Arrays.asList("20012", "singleSelrovan"),
				Arrays.asList(user.getString("platform_id"), user.getString("platform_name")));
		assertEquals("20012_42", UserInterface.getInstance().getPid());
		assertEquals("42", UserInterface.getInstance().getUserId());
		JSONObject sent = sent("login");
		assertEquals("ticket-42", sent.getJSONObject("data").getString("session"));
		assertEquals("zensatra", sent.getString("appid"));
		assertEquals("1", sent.getString("channel"));
		assertEquals("20012", sent.getString("platform_id"));
		assertEquals("singleSelrovan", sent.getString("platform_name"));
		assertTrue(plugin.contains("logined"));
		// Labels arrive in call order: the third-party login, its success, then the server's
		// success.
		assertEquals(Arrays.asList("login_3rd", "login_3rd_res_suc", "login_server_res_suc"), counted("login"));
	}

	@Test
	public void loginCancelAndErrorSkipTheServer() throws Exception {
		// Neither login reaches the server, and both end before the asserts with no await. The
		// first is cancelled because no account is scripted; the second fails with the scripted
		// code and text after "|".
		UserInterface.getInstance().login(listener);
		YYHSDKAPI.loginError = new ErrorMsg(7, "locked");
		UserInterface.getInstance().login(listener);
		assertEquals(Arrays.asList("106:取消登录", "105:登录失败|7|locked"), got);
		assertNull(PlatformServer.requests.get("login"));
		assertEquals(Arrays.asList("login_3rd", "login_3rd_res_cancel", "login_3rd", "login_3rd_res_fail"), counted("login"));
	}

	@Test
	public void serverRefusingTheLoginGives105() throws Exception {
		// An empty session makes the server answer code 1 "invalid session", which reaches the
		// listener as 105 with that code and text.
		YYHSDKAPI.account = new Account(42, "", "neo");
		UserInterface.getInstance().login(listener);
		await(got, 1);
		assertEquals("105:登录失败|1|invalid session", got.get(0));
		assertEquals(Arrays.asList("login_server_res_fail"), counted("login_server"));
	}

	@Test
	public void payOrdersWithServerThenPays() throws Exception {
		// Product gem gets ware number 9 through the pay reply's client_callback. Product "5" is
		// unlisted, so its ware id comes from product_id.
		PlatformServer.wares.put("gem", 9);
		Map<String, String> order = order("o-1", "gem");
		PaymentInterface.getInstance().pay(order, listener);
		await(got, 1);
		assertEquals("201:支付失败|1|unpaid", got.get(0));
		assertEquals("o-1", sent("pay").getJSONObject("data").getString("order_id"));
		// pay wrote the server's trade_code and notify URL into the caller's order map, and the
		// billing parameters carry the same values.
		assertEquals(order.get("trade_code"), YYHSDKAPI.payParams.cporderid);
		assertEquals(order.get("platform_notify_url"), YYHSDKAPI.payParams.notifyurl);
		assertNotNull(order.get("platform_callback"));
		assertEquals(9, YYHSDKAPI.payParams.waresid);
		assertEquals(600, YYHSDKAPI.payParams.price);
		assertEquals(Arrays.asList("pay_server", "pay_server_res_suc", "pay_3rd_res_fail"), counted("pay"));

		// failCode 2 yields 202 with an empty message, and paid true yields 200.
		YYHSDKAPI.failCode = 2;
		PaymentInterface.getInstance().pay(order("o-2", "5"), listener);
		await(got, 2);
		assertEquals(5, YYHSDKAPI.payParams.waresid);
		YYHSDKAPI.paid = true;
		PaymentInterface.getInstance().pay(order("o-3", "5"), listener);
		await(got, 3);
		assertEquals(Arrays.asList("202:", "200:支付成功"), got.subList(1, 3));

		// a client_callback without a number keeps the product_id as the ware id
		Map<String, String> noNumber = order("o-4", "7");
		noNumber.put("client_callback", "{\"channel\":\"1\"}");
		// The assert follows with no await, so thirdPay has set the ware id before it returns.
		PaymentInterface.getInstance().thirdPay(noNumber, listener);
		assertEquals(7, YYHSDKAPI.payParams.waresid);
	}

	@Test
	public void orderQueryGivesStatusAndSignatureCheck() throws Exception {
		// Paying first makes the server keep order o-q, with status "0" as every new order gets.
		PaymentInterface.getInstance().pay(order("o-q", "5"), listener);
		await(got, 1);
		final OrderQueryAction query = new OrderQueryAction(activity);
		// order_type 0 makes the server match on order_id rather than trade_code.
		query.buildRequest("o-q", 0);
		final List<Object> result = new ArrayList<Object>();
		query.addObserver(new ActionObserver(query) {
			public void onSuccess(Object struct) {
				result.add(struct);
			}
		});
		query.execute();
		await(result, 1);
		// Status "0" followed by false: the server signs with a key pair it generates itself, so
		// the check against the app's key fails.
		assertEquals("0false", result.get(0));
		assertEquals(0, sent("pay/orderQuery").getInt("order_type"));
	}

	@Test
	public void pluginStatusIsStoredAndOnlyStatusOneIsOpen() throws Exception {
		await(plugin, 1);
		// "a" is unlisted, so the server gives it status 1; "b" gets 2.
		PlatformServer.pluginStatus.put("b", 2);
		PluginsStatusAction action = new PluginsStatusAction(activity);
		action.buildRequest(new JSONArray(Arrays.asList("a", "b")));
		final List<Object> done = new ArrayList<Object>();
		action.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				done.add(arg);
			}
		});
		action.execute();
		await(done, 1);
		// Only status 1 counts as open, and Plugin's name, absent from this reply, reads as not
		// open.
		assertTrue(PluginsStatusAction.isOpen(activity, "a"));
		assertFalse(PluginsStatusAction.isOpen(activity, "b"));
		assertFalse(PluginsStatusAction.isOpen(activity, Plugin.class.getName()));
	}

	@Test
	public void logoutAndSwitchAccountReachTheListener() {
		UserInterface.getInstance().login(listener);
		got.clear();
		assertTrue(UserInterface.getInstance().isSupportFunction("logout"));
		// The logout call reaches Plugin's callFunction as well as the listener's 107.
		UserInterface.getInstance().callFunction("logout");
		assertTrue(plugin.contains("logout"));
		// Drives the account callback that YYHSDKAPI kept, to reach the 115 path without a real
		// switch.
		YYHSDKAPI.accountCallback.onSwitchAccount(null, new Account(1, "t", "u"));
		assertEquals(Arrays.asList("107:登出成功", "115:切换账号成功"), got);
	}

	@Test
	public void verifySignatureTakesTheKeyPairsSignatureOnly() throws Exception {
		// Signs with the privateKey property and checks with publicKey, so the two must be a pair;
		// changing the amount must break the check.
		Signature signer = Signature.getInstance("SHA1WithRSA");
		signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(PlatformSdk.getPropertie("privateKey")))));
		signer.update("amount=6&status=1".getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 signature on one line.
		String sign = android.util.Base64.encodeToString(signer.sign(), android.util.Base64.NO_WRAP);
		String key = PlatformSdk.getPropertie("publicKey");
		assertTrue(LogAndVerifyUtil.verifySignature("amount=6&status=1", sign, key, "UTF-8"));
		assertFalse(LogAndVerifyUtil.verifySignature("amount=7&status=1", sign, key, "UTF-8"));
	}

	/**
	 * The last body posted to path, parsed as JSON.
	 */
	JSONObject sent(String path) throws Exception {
		return new JSONObject(PlatformServer.requests.get(path));
	}

	/** The event labels that reached the analytics server from this test's device, until a report brings none. */
	List<String> counted(String prefix) throws Exception {
		// Reports are kept only when element 0 of their element 1 equals this device's id.
		String device = DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication());
		List<String> labels = new ArrayList<String>();
		// Each round rebuilds labels from every report. It stops once the last tagged entry
		// examined holds no events, or after 100 rounds.
		for (int i = 0, last = 1; i < 100 && last > 0; i++) {
			// Advancing the main looper 30 s lets delayed analytics sends run.
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			Thread.sleep(100);
			labels.clear();
			for (Object report : AnalyticsServer.received(AnalyticsServer.REPORT_PATH)) {
				if (!((List<?>) ((List<?>) report).get(1)).get(0).equals(device)) continue;
				for (Object e : (List<?>) ((List<?>) report).get(3)) {
					// msgpack integers decode as Long, so the tag compares with 2L, not 2.
					if (!((List<?>) e).get(0).equals(2L)) continue;
					// Events sit at index 7 of the entry's element 1, each with its label at index
					// 1.
					List<?> events = (List<?>) ((List<?>) ((List<?>) e).get(1)).get(7);
					last = events.size();
					for (Object event : events) {
						String label = (String) ((List<?>) event).get(1);
						if (label.startsWith(prefix)) labels.add(label);
					}
				}
			}
		}
		return labels;
	}
}
