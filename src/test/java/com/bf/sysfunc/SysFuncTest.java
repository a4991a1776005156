/*
 * Robolectric tests of SysFunc's static entry points as the engine calls them, run against a
 * GameActivity built in setUp with a Wi-Fi connection the tests can modify. They cover message
 * boxes, the loading spinner, the WebView, TV launch data, config and data storage, SD card files,
 * device info flags, battery, network, SIM, the wake lock, vibration, notifications, sharing and
 * the socket. Many calls post their UI work to the main looper, so tests idle it. Some replies to
 * the engine wait until MainThreadRun drains them.
 */
package com.bf.sysfunc;

import static org.junit.Assert.*;
import static com.bf.sysfunc.SysFunc.*;
import static android.net.ConnectivityManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.*;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zensatra.GameActivity;
import com.zensatra.stub.Backend;
import com.zensatra.stub.Engine;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** SysFunc as the engine drives it: screen, storage, device state and socket. */
@RunWith(RobolectricTestRunner.class)
public class SysFuncTest {
	private GameActivity activity;
	private WifiInfo wifi;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Engine.clear();
		// setup runs GameActivity.onCreate, which creates and registers the SysFunc whose static
		// fields (pb, m_WebView, mWakeLock) the tests read.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		wifi = ShadowWifiInfo.newInstance();
		// The tests later set this WifiInfo's MAC address, IP address and RSSI as the connection
		// info SysFunc reads.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static FrameLayout.LayoutParams lp(View view) {
		return (FrameLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void messageBoxButtonsReportOnceFromQueue() {
		// Labels are separated by |. One label uses the positive button, two add neutral, and
		// three add negative, in the order of ids.
		String[] buttons = { "OK", "OK|Cancel", "OK|Cancel|Later" };
		int[] ids = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
		for (int n = 0; n < 3; n++) {
			SysMessageBox("Title", "Text", buttons[n], 40 + n);
			idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			for (int i = 0; i < 3; i++)
				assertEquals(i <= n, dialog.getButton(ids[i]).getVisibility() == View.VISIBLE);
			dialog.getButton(ids[n]).performClick();
			idle();
			// The click has not reached the engine yet; MainThreadRun delivers it.
			assertNull(Engine.last("SysFunc.ButtonClickReturn"));
			MainThreadRun();
			// The engine gets the box id and the button index. For n = 2, clicking the negative
			// button of OK|Cancel|Later sends (42, 2).
			assertEquals(Arrays.asList(40 + n, n), Arrays.asList(Engine.last("SysFunc.ButtonClickReturn").args));
			Engine.clear();
			// A second drain sends nothing, so each click is reported once.
			MainThreadRun();
			assertNull(Engine.last("SysFunc.ButtonClickReturn"));
		}
	}

	@Test
	public void loadingViewCentredAtPointRemoved() {
		// Position -1,-1 centres the spinner, and size 0 makes it 64 px wide.
		AddLoadingView(-1, -1, 0);
		idle();
		assertEquals(Arrays.asList(View.VISIBLE, Gravity.CENTER, 64),
				Arrays.asList(pb.getVisibility(), lp(pb).gravity, lp(pb).width));
		AddLoadingView(100, 50, 1);
		idle();
		FrameLayout.LayoutParams lp = lp(pb);
		// Size 1 makes the spinner 32 px. Its top-left is placed half that size before the point,
		// so 100 - 16 = 84 and 50 - 16 = 34 put its centre at (100, 50).
		assertEquals(Arrays.asList(Gravity.LEFT | Gravity.TOP, 32, 84, 34), Arrays.asList(lp.gravity, lp.width,
				lp.leftMargin, lp.topMargin));
		RemoveLoadingView();
		idle();
		assertEquals(View.GONE, pb.getVisibility());
	}

	@Test
	public void webViewPagesDataReloadCancelBackKeyBrowser() throws Exception {
		WebView web = m_WebView;
		// The arguments are url, data, width 400, height 300, alignment 1,1 and margins 20 and 10.
		// Alignment 1,1 becomes RIGHT|BOTTOM, and -1,-1 further down becomes LEFT|TOP.
		WebInvoke_toJava("http://127.0.0.1/news", "", 400, 300, 1, 1, 20, 10, requestWebPage);
		idle();
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		// The spinner is shown while a remote page loads.
		assertEquals(View.VISIBLE, pb.getVisibility());
		FrameLayout.LayoutParams lp = lp(web);
		assertEquals(Arrays.asList(400, 300, Gravity.RIGHT | Gravity.BOTTOM, 20, 10),
				Arrays.asList(lp.width, lp.height, lp.gravity, lp.leftMargin, lp.topMargin));
		// Progress 100 hides the spinner and shows the page.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		idle();
		assertEquals(View.GONE, pb.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// Robolectric's WebView has no provider to take the focus it asks for: give it as Chromium would.
		ReflectionHelpers.callInstanceMethod(View.class, web, "handleFocusGainInternal",
				ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
		// Back goes through GameActivity.onKeyDown to SysFunc, which leaves the WebView unable to
		// take focus.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(web.isFocusable());

		WebInvoke_toJava(null, null, 0, 0, 0, 0, 0, 0, refresh);
		WebInvoke_toJava(null, "go 1", 0, 0, 0, 0, 0, 0, sendDataJSP);
		idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals("javascript:wave('go\\u00201')", shadowOf(web).getLastLoadedUrl());
		WebInvoke_toJava(null, null, 0, 0, 0, 0, 0, 0, cancelWebPage);
		idle();
		// cancelWebPage hides the WebView.
		assertEquals(View.GONE, web.getVisibility());

		// Opening the asset first makes sure the local page exists.
		activity.getAssets().open("Help/help3.html").close();
		WebInvoke_toJava("Help/help3.html", "hi!", 300, 200, -1, -1, 0, 0, requestLocalPage);
		idle();
		assertEquals("file:///android_asset/Help/help3.html", shadowOf(web).getLastLoadedUrl());
		// A local page loads from android_asset with no spinner.
		assertEquals(View.GONE, pb.getVisibility());
		assertEquals(Gravity.LEFT | Gravity.TOP, lp(web).gravity);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:getdata('hi\\u0021')", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());

		WebInvoke_toJava("http://127.0.0.1/", null, 0, 0, 0, 0, 0, 0, openURL);
		// openURL does not use the WebView; it starts ACTION_VIEW for the URL.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void tvLaunchHandsLoginAndRoomToEngine() {
		assertFalse(isTV());
		EnterTV();
		// Before a TV launch isTV is false and EnterTV sends nothing to the engine.
		assertNull(Engine.last("SysFunc.BundleLoginData"));

		byte[] session = { 1, 2, 3 };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("session", session).putExtra("areaid", 7).putExtra("username", "tv")
				.putExtra("roomname", "Hall").putExtra("roomid", 9).putExtra("ip", "127.0.0.1")
				.putExtra("port", 8000).putExtra("maxplayer", 4).putExtra("tablecnt", 20)
				.putExtra("chaircnt", 4).putExtra("tablestyle", 1).putExtra("playtype", 2)
				.putExtra("roommode", 3).putExtra("roomrule", "r");
		// A GameActivity started with these extras switches SysFunc to TV mode.
		Robolectric.buildActivity(GameActivity.class, intent).setup();
		assertTrue(isTV());
		EnterTV();
		// EnterTV then sends the login data as (areaid, username, session) and the room data in
		// the order of the list below.
		assertEquals(Arrays.asList(7, "tv", session), Arrays.asList(Engine.last("SysFunc.BundleLoginData").args));
		assertEquals(Arrays.asList("Hall", 9, "127.0.0.1", 8000, 4, 20, 4, 1, 2, 3, "r"),
				Arrays.asList(Engine.last("SysFunc.BundleRoomData").args));
	}

	@Test
	public void configStringsIntsAndDataCalls() {
		WriteConfig("name", "bob", nString);
		WriteConfig("coins", "42", nInt);
		// nInt values must parse as integers, so "4x" is not stored.
		WriteConfig("bad", "4x", nInt);
		assertEquals("bob", Readconfig("name", nString));
		// An int value is read back as its string, "42".
		assertEquals("42", Readconfig("coins", nInt));
		assertFalse(activity.getSharedPreferences("config", Context.MODE_PRIVATE).contains("bad"));
		RemoveConfig("name");
		// A removed string reads as an empty string, and a removed int reads as 0 below.
		assertEquals("", Readconfig("name", nString));

		SaveStringData("s", "hi".getBytes());
		SaveIntData("i", 5);
		assertEquals("hi", LoadStringData("s"));
		assertEquals(5, LoadIntData("i"));
		RemoveData("i");
		assertEquals(0, LoadIntData("i"));
	}

	/** The media store of the app's Android versions (Robolectric's refuses _data). */
	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Keeps the last row inserted so the test can read the title SetSound wrote.
		 */
		ContentValues row;

		public boolean onCreate() { return true; }
		/**
		 * Answers every query with an empty cursor that has a _data column.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[] { "_data" }); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		/**
		 * The returned uri is the one expected to become the notification sound.
		 */
		public Uri insert(Uri u, ContentValues v) { row = v; return Uri.parse("content://media/1"); }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public String getType(Uri u) { return null; }
	}

	@Test
	public void sdCardDataSoundPictureResFile() throws Exception {
		// External storage must be mounted before the SD card calls will work.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SaveSDData("save.dat", "abc".getBytes());
		assertEquals("abc", LoadSDData("save.dat"));

		// SetSound copies the asset to this path under the SD card path.
		File copy = new File(getSdcardPath() + "renvanex/com.zensatra/notify.mp3");
		LegacyMediaStore media = Robolectric.buildContentProvider(LegacyMediaStore.class).create("media").get();
		// SetSound copies the sound, inserts a media row titled Ding, sets it as the notification
		// sound and shows a dialog that names it.
		SetSound("notify.mp3", "Ding", 0);
		idle();
		assertArrayEquals(activity.getAssets().open("notify.mp3").readAllBytes(), Files.readAllBytes(copy.toPath()));
		assertEquals("Ding", media.row.getAsString("title"));
		assertEquals("content://media/1", Settings.System.getString(activity.getContentResolver(),
				Settings.System.NOTIFICATION_SOUND));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ding"));

		SysFunc sysFunc = ReflectionHelpers.getField(activity, "mSysFunc");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A bare file name is saved in the app's data directory, the parent of files. A full path
		// is saved where it points.
		sysFunc.savePic(bitmap, "shot.png");
		assertTrue(new File(activity.getFilesDir().getParent(), "shot.png").length() > 0);
		File onCard = new File(getSdcardPath(), "sdcard_shot.png");
		sysFunc.savePic(bitmap, onCard.getPath());
		assertTrue(onCard.length() > 0);

		// getResFileContent returns an asset's text.
		assertTrue(getResFileContent("Help/help3.html", activity).contains("<p id=\"data\"></p>"));
		assertTrue(getResFileContent("platform.properties", activity).contains("appID="));
	}

	@Test
	public void infoFlagsZeroToNine() throws Exception {
		ShadowTelephonyManager tel = shadowOf(activity.getSystemService(TelephonyManager.class));
		tel.setDeviceId("860000000000001");
		shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.5"));
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Flags in order: 0 device id, 1 package, 2 versionName, 3 the string 35, 4 and 5 the
		// longer and shorter screen side, and 6 the MAC without colons (02:00:00:aa:bb:cc becomes
		// 020000aabbcc). Then 7 the device id, 8 the diagonal sqrt(w² + h²) / densityDpi, and 9
		// the IP address.
		String[] want = { "860000000000001", "com.zensatra",
				activity.getPackageManager().getPackageInfo("com.zensatra", 0).versionName, "35",
				"" + Math.max(dm.widthPixels, dm.heightPixels), "" + Math.min(dm.widthPixels, dm.heightPixels),
				"020000aabbcc", "860000000000001",
				"" + Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / dm.densityDpi, "10.0.0.5" };
		for (int flag = 0; flag <= 9; flag++)
			assertEquals(want[flag], GetInfoFormJava(flag));
		tel.setDeviceId(null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
		// With no device id, flag 0 falls back to ANDROID_ID and flag 7 falls back to the MAC.
		assertEquals("aid", GetInfoFormJava(0));
		assertEquals("020000aabbcc", GetInfoFormJava(7));
	}

	private static NetworkInfo net(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// The type name is set as well, on top of the type number.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	@Test
	public void batteryCalendarNetSimWakeVibrate() {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42)
				.putExtra("scale", 100).putExtra("status", 2).putExtra("plugged", 1));
		idle();
		// Read from the last battery broadcast as level, scale, status and plugged.
		assertArrayEquals(new int[] { 42, 100, 2, 1 }, GetCurBattery());
		// Calendar months count from 0, so index 1 holds the month plus one.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, GetCurCalendar()[1]);

		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo mobile = net(TYPE_MOBILE, "MOBILE", true);
		shadowOf(cm).setNetworkInfo(TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(TYPE_WIFI, net(TYPE_WIFI, "WIFI", true));
		shadowOf(cm).setActiveNetworkInfo(net(TYPE_WIFI, "WIFI", true));
		shadowOf(wifi).setRssi(-60);
		// Active Wi-Fi at -60 reads {1, 88, 100}. Active mobile gives type 2, and no active
		// network gives {0, 0, 100}.
		assertArrayEquals(new int[] { 1, 88, 100 }, GetCurNet());
		shadowOf(cm).setNetworkInfo(TYPE_WIFI, net(TYPE_WIFI, "WIFI", false));
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals(2, GetCurNet()[0]);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertArrayEquals(new int[] { 0, 0, 100 }, GetCurNet());

		ShadowTelephonyManager tel = shadowOf(activity.getSystemService(TelephonyManager.class));
		tel.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		tel.setSimState(TelephonyManager.SIM_STATE_READY);
		// With no subscriber id, the operator code decides the type.
		tel.setSubscriberId(null);
		String[] ops = { "46000", "46002", "46007", "46020", "46001", "46006", "46003", "46005", "46011", "31026" };
		// The expected type for each operator code, by position. An absent SIM gives 0 whatever
		// the operator.
		int[] types = { 3, 3, 3, 3, 2, 2, 1, 1, 1, 0 };
		for (int i = 0; i < ops.length; i++) {
			tel.setSimOperator(ops[i]);
			assertEquals(ops[i], types[i], getSimType());
		}
		tel.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(0, getSimType());

		SysFunc sysFunc = ReflectionHelpers.getField(activity, "mSysFunc");
		sysFunc.IsWakeUp(false);
		assertFalse(mWakeLock.isHeld());
		sysFunc.IsWakeUp(true);
		// IsWakeUp(true) holds the wake lock, and false leaves it released.
		assertTrue(mWakeLock.isHeld());
		QuakeTimes(300);
		// QuakeTimes vibrates for the given number of milliseconds.
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void notificationShareAndOtherApps() {
		LocalNotification("come back");
		idle();
		// LocalNotification posts under id 1 with the text as its body.
		Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		SendAPKByBluetooth();
		// With no app to share to, SendAPKByBluetooth shows a failure toast.
		assertEquals("文件分享失败", ShadowToast.getTextOfLatestToast());
		ShowToast("saved", Toast.LENGTH_SHORT);
		idle();
		assertEquals(List.of("saved", Toast.LENGTH_SHORT), List.of(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast().getDuration()));
		ShowToast("level up", Toast.LENGTH_LONG);
		idle();
		assertEquals(List.of("level up", Toast.LENGTH_LONG), List.of(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast().getDuration()));
		ResolveInfo bt = new ResolveInfo();
		bt.activityInfo = new ActivityInfo();
		bt.activityInfo.name = "Opp";
		bt.activityInfo.packageName = "com.android.bluetooth";
		bt.activityInfo.applicationInfo = new ApplicationInfo();
		bt.activityInfo.applicationInfo.processName = "com.android.bluetooth";
		// A Bluetooth app that handles ACTION_SEND for any type; SendAPKByBluetooth then targets
		// it directly with the apk as EXTRA_STREAM.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), bt);
		SendAPKByBluetooth();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.bluetooth", "Opp"), sent.getComponent());
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
		SendAPKByOtherShare();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// SendAPKByOtherShare wraps ACTION_SEND in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		assertFalse(CanOpenURL(other.getPackageName()));
		PackageInfo info = new PackageInfo();
		info.packageName = other.getPackageName();
		pm.installPackage(info);
		pm.addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(other, launcher);
		// CanOpenURL takes a package name and is true only once that package is installed with a
		// launcher activity, which OpenURL then starts.
		assertTrue(CanOpenURL(other.getPackageName()));
		OpenURL(other.getPackageName());
		assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
		OpenWifiSetting();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private static ServerSocket server() {
		// Tries ports upward from a random start between 20000 and 29999 until one binds on
		// loopback with a backlog of 1.
		for (int port = 20000 + (int) (Math.random() * 10000);; port++)
			try {
				return new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
			} catch (Exception e) {
			}
	}

	@Test
	public void socketConnectSendRecvCloseRefusedHeartbeat() throws Exception {
		try (ServerSocket server = server()) {
			// Connect takes the port as a short. Ports up to 32767 fit, and these stay below 30000
			// unless every port from the start up to 32767 is taken.
			assertTrue(Connect((short) server.getLocalPort(), "127.0.0.1"));
			Socket peer = server.accept();
			peer.setSoTimeout(5000);
			Send(new byte[] { 1, 2, 3 }, 3);
			assertArrayEquals(new byte[] { 1, 2, 3 }, peer.getInputStream().readNBytes(3));
			peer.getOutputStream().write(new byte[] { 9, 8 });
			for (int i = 0; i < 100 && Engine.last("SysFunc.haveBytes") == null; i++) {
				Thread.sleep(50);
				MainThreadRun();
			}
			// Arriving bytes are reported to the engine as haveBytes(0) through the MainThreadRun
			// queue, and Recv(2) then returns them.
			assertEquals(0, Engine.last("SysFunc.haveBytes").arg(0));
			assertArrayEquals(new byte[] { 9, 8 }, Recv(2));
			Close();
			// After Close the peer reads end of stream.
			assertEquals(-1, peer.getInputStream().read());

			// The server closes the connection: the engine hears of it.
			assertTrue(Connect((short) server.getLocalPort(), "127.0.0.1"));
			server.accept().close();
			Engine.clear();
			for (int i = 0; i < 100 && Engine.last("SysFunc.haveBytes") == null; i++) {
				Thread.sleep(50);
				idle();
			}
			// When the server closes the connection the engine gets haveBytes(1), this time
			// delivered by idling the main looper.
			assertEquals(1, Engine.last("SysFunc.haveBytes").arg(0));
		}
		ServerSocket closed = server();
		closed.close();
		Engine.clear();
		// Connecting to a closed port fails at once. The same haveBytes(1) report is due within 20
		// ms of main-looper time.
		assertFalse(Connect((short) closed.getLocalPort(), "127.0.0.1"));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		assertEquals(1, Engine.last("SysFunc.haveBytes").arg(0));

		operateTimer(true, 1000);
		MainThreadRun();
		// Right after the timer starts there is no heartbeat.
		assertNull(Engine.last("SysFunc.sendHeartBeat"));
		// Moving m_timeNow back 10001 ms makes the next MainThreadRun send a heartbeat.
		m_timeNow -= 10001;
		MainThreadRun();
		assertNotNull(Engine.last("SysFunc.sendHeartBeat"));
		operateTimer(false, 0);
	}
}
