/*
 * Tests BaseSdkEntry end to end against the local AnalyticsServer stub, which records each
 * request's decoded body by path. Statics that outlive a test are reset in setUp: the crash
 * handler's instance, StandardEvent's entry and the remote switch. mine and entries pick out, from
 * all arrived requests, those carrying this test's device id and the entries of one type in them.
 * Most tests call start, which waits for the start-up reports. They then drive pages, events or
 * crashes, and advance the main looper by 30 s so that queued reports are sent.
 */
package com.renvanex.base.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.renvanex.base.Information;
import com.renvanex.base.StandardEvent;
import com.renvanex.base.data.ByteWriter;
import com.renvanex.base.data.SessionRecord;
import com.renvanex.base.data.SessionReport;
import com.renvanex.base.data.SessionStore;
import com.renvanex.base.remote.RemoteSwitch;
import com.renvanex.base.util.StorageUtil;
import com.renvanex.platform.util.AnalyticsData;
import com.zensatra.stub.AnalyticsServer;
import com.zensatra.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkEntryTest {
	public static class PageA extends Activity {
	}

	public static class PageB extends Activity {
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final BaseSdkEntry entry = new BaseSdkEntry();
	/**
	 * Kept so tearDown can put back whatever handler was installed before init replaced it with a
	 * CrashHandler.
	 */
	private Thread.UncaughtExceptionHandler systemHandler;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		AnalyticsServer.clear();
		RemoteSwitch.setDisabled(false);
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Both statics keep an instance from an earlier test; nulling them makes init create and
		// install fresh ones.
		for (Field field : new Field[] { CrashHandler.class.getDeclaredField("instance"),
				StandardEvent.class.getDeclaredField("entry") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void tearDown() {
		// CrashHandler ends the process: the default handler goes back.
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper before each check,
	 * and fails the test if done is still false.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** init as an app calls it, until its start-up reports are done. */
	private void start(BaseSdkEntry sdk) throws InterruptedException {
		sdk.init(app, "zensatra", null, null);
		// firstLaunch is stored once the start-up reports are done, so its appearance marks the
		// end of start-up.
		await(() -> StorageUtil.getValue(app, "firstLaunch") != null);
	}

	/** What arrived at path from this test's device; an earlier test's late requests carry another id. */
	private List<?> mine(String path) {
		List<Object> values = new ArrayList<>();
		for (Object value : AnalyticsServer.received(path)) {
			List<?> list = (List<?>) value;
			// A /device body carries the device id at index 3; every other body carries it first
			// in the list at index 1.
			Object device = path.equals("/device") ? list.get(3) : ((List<?>) list.get(1)).get(0);
			if (device.equals(entry.deviceInfo.deviceId))
				values.add(value);
		}
		return values;
	}

	/** The values of the arrived reports' entries of a type: 1 device detail, 2 session, 3 crash. */
	@SuppressWarnings("unchecked")
	private List<List<Object>> entries(long type) {
		List<List<Object>> values = new ArrayList<>();
		// Each report holds its entries as [type, value] pairs at index 3.
		for (Object report : mine(AnalyticsServer.REPORT_PATH))
			for (Object e : (List<List<Object>>) ((List<?>) report).get(3))
				if (((List<?>) e).get(0).equals(type))
					values.add((List<Object>) ((List<?>) e).get(1));
		return values;
	}

	@Test
	public void initReportsStartupAndTheDetailOnce() throws Exception {
		start(entry);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals("zensatra", ((List<?>) AnalyticsServer.received("/address").get(0)).get(0));
		// The start-up report holds exactly one device detail entry.
		assertEquals(1, entries(1).size());
		await(() -> mine("/device").size() == 1);
		assertEquals(entry.deviceInfo.deviceId, ((List<?>) mine("/device").get(0)).get(3));
		// A second entry on the same app sends /device again, but the detail entry still appears
		// only once, because the store already recorded it.
		new BaseSdkEntry().init(app, null, null, null);
		await(() -> mine("/device").size() == 2);
		assertEquals(1, entries(1).size());
	}

	@Test
	public void initWithoutAppIdSwitchesRemoteOff() throws Exception {
		// Without TD_APP_ID in the manifest metadata and no app id passed, init turns remote
		// reporting off, so the page and event calls below record nothing and no crash handler is
		// set.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("TD_APP_ID");
		entry.init(app, null, null, null);
		Activity page = Robolectric.buildActivity(PageA.class).get();
		entry.onResume(page);
		entry.onEvent(app, "100", "tap", null);
		entry.onPause(page);
		assertTrue(RemoteSwitch.isDisabled());
		assertNull(entry.currentSession);
		assertNull(entry.currentPage);
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}

	@Test
	public void pagesAndSessionsAreReportedAndDeleted() throws Exception {
		start(entry);
		Activity a = Robolectric.buildActivity(PageA.class).get();
		Activity b = Robolectric.buildActivity(PageB.class).get();
		entry.onResume(a);
		// Moves the page's start 2 s back, so its reported duration is at least 2000 ms.
		entry.currentPage.startTime -= 2000;
		entry.onPause(a);
		SessionRecord first = entry.currentSession;
		first.startTime -= 62000; // in use for 62 s with no idle time: the session goes on
		entry.onResume(b);
		assertEquals(first, entry.currentSession);
		entry.onPause(b);
		// The session began 62 s ago and its last activity is now 31 s ago, so the next resume
		// ends it with a duration of 31 s and opens a new session.
		entry.lastActiveTime -= 31000; // the last pause came 31 s after the session's start, 31 s ago
		entry.onResume(a);
		// Advances the clock 30 s so the report queued on the main looper runs.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		await(() -> entries(2).size() == 2);
		List<Object> ended = entries(2).get(0), live = entries(2).get(1);
		// The second report from this device carries true at index 2.
		assertEquals(true, ((List<?>) mine(AnalyticsServer.REPORT_PATH).get(1)).get(2));
		assertEquals(first.sessionId, ended.get(0));
		assertEquals(31L, ended.get(5));
		List<?> pageA = (List<?>) ((List<?>) ended.get(6)).get(0), pageB = (List<?>) ((List<?>) ended.get(6)).get(1);
		// In a session, index 6 holds its pages as lists with the class name at 0, the duration at
		// 2 and the previous page at 3; the first page has an empty previous page.
		assertEquals(List.of(a.getLocalClassName(), ""), List.of(pageA.get(0), pageA.get(3)));
		assertTrue((Long) pageA.get(2) >= 2000);
		assertEquals(List.of(b.getLocalClassName(), a.getLocalClassName()), List.of(pageB.get(0), pageB.get(3)));
		assertEquals(entry.currentSession.sessionId, live.get(0));
		assertTrue((Long) live.get(4) >= 31000);
		// The live session's first page is PageA, reached from PageB.
		assertEquals(b.getLocalClassName(), ((List<?>) ((List<?>) live.get(6)).get(0)).get(3));
		// Once reporting is done, the ended session is gone from the store and only the live one
		// stays, stored with no page ids.
		await(() -> !entry.reportingSessions);
		SessionReport left = SessionStore.loadSessions(entry.appInfo, entry.deviceInfo);
		assertEquals(1, left.getEntries().size());
		SessionRecord kept = (SessionRecord) left.getEntries().get(0).value;
		assertEquals(List.of(entry.currentSession.sessionId, ""), List.of(kept.sessionId, kept.pageIds));
	}

	@Test
	public void storeReadyBeforeTheDeviceIdStillReports() throws Exception {
		entry.init(app, "zensatra", null, null);
		// Clearing the id right after init makes the session store's first run find no id; the
		// event must still reach a session report.
		entry.deviceInfo.deviceId = null; // the store's first run comes before the id has arrived
		entry.onEvent(app, "100", "tap", null);
		await(() -> entries(2).size() == 1);
	}

	@Test
	public void eventsReachTheNextReport() throws Exception {
		start(entry);
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("platformId", "7");
		entry.onEvent(app, "100", "tap", attributes);
		// This count goes through StandardEvent's own entry, so it lands in a different session
		// from the app's tap.
		StandardEvent.setCustomEventForCount(app, "600001", "login_3rd", attributes);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Map<Object, List<Object>> events = new HashMap<>();
		await(() -> {
			events.clear();
			for (List<Object> session : entries(2))
				for (Object e : (List<?>) session.get(7))
					events.computeIfAbsent(session.get(0), k -> new ArrayList<>()).add(((List<?>) e).subList(0, 3));
			return events.size() == 2;
		});
		// The tap belongs to the app's current session; the one other session holds only the
		// count.
		assertEquals(List.of(List.of("100", "tap", "{\"platformId\":\"7\"}")), events.remove(entry.currentSession.sessionId));
		assertEquals(List.of(List.of("600001", "login_3rd", "{\"platformId\":\"7\"}")), events.values().iterator().next());
	}

	@Test
	public void platformCountsKeepTheAppsLiveSession() throws Exception {
		start(entry);
		entry.onResume(Robolectric.buildActivity(PageA.class).get());
		AnalyticsData.loginThirdEvent(app);
		Field entryField = StandardEvent.class.getDeclaredField("entry");
		entryField.setAccessible(true);
		// StandardEvent keeps its own BaseSdkEntry in a private static; reading it lets the test
		// wait for that entry's reporting to finish.
		BaseSdkEntry platform = (BaseSdkEntry) entryField.get(null);
		await(() -> entries(2).size() == 2 && !platform.reportingSessions);
		entry.onEvent(app, "100", "tap", null);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// The app's later tap must arrive in its still-current session as that session's only
		// event, so the platform count did not replace the app's live session.
		await(() -> entries(2).stream().anyMatch(session -> session.get(0).equals(entry.currentSession.sessionId)
				&& ((List<?>) session.get(7)).size() == 1));
	}

	@Test
	public void uncaughtExceptionIsReportedAtNextStart() throws Exception {
		start(entry);
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		// what uncaughtException does before it ends the process
		handle.invoke(Thread.getDefaultUncaughtExceptionHandler(), new IllegalStateException("boom"));
		// A fresh init finds the saved exception and sends it as a type 3 entry, with "1" at index
		// 0 and the stack text at index 2, then clears it from the store.
		new BaseSdkEntry().init(app, null, null, null);
		await(() -> entries(3).size() == 1);
		assertEquals("1", entries(3).get(0).get(0));
		assertTrue(((String) entries(3).get(0).get(2)).contains("IllegalStateException: boom"));
		await(() -> SessionStore.loadExceptions(entry.appInfo, entry.deviceInfo) == null);
	}

	@Test
	public void informationGivesDeviceIdAndVersion() {
		entry.init(app, "zensatra", null, null);
		String[] received = new String[1];
		// The callback has already run when obtainDeviceId returns, so received[0] can be checked
		// straight away.
		entry.obtainDeviceId(app, id -> received[0] = id);
		Information info = entry.getInformation(app);
		assertNotNull(received[0]);
		assertEquals(received[0], entry.deviceInfo.deviceId);
		assertEquals(List.of(received[0], "1.0", "1"),
				List.of(info.get("deviceId"), info.get("appVersionName"), info.get("appVersionCode")));
	}

	@Test
	public void appContextWritesExactlySize() throws Exception {
		AppContext context = new AppContext(app);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		context.writeTo(new ByteWriter(out));
		// size must match the bytes writeTo produces.
		assertEquals(context.size(), out.size());
	}
}
