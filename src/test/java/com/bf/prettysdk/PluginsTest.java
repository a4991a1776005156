/*
 * Tests PluginWrapper.initPlugin, the UMengGame plugin and the UpdateWrapper and UserWrapper
 * bridges to the stub Engine. initPlugin returns null with no context or for an unknown class.
 * UMengGame joins the listener list, records session times in its agent's preferences and leaves
 * in onDestroy. Wrapper callbacks reach the engine tagged with the plugin's slash-separated class
 * name: they are posted to sGLThreadHandler when it is set and run at once when it is null.
 */
package com.bf.prettysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zensatra.stub.Engine;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * An empty InterfaceUser whose class name, PluginsTest$Login, the engine call is expected to
	 * carry.
	 */
	static class Login implements InterfaceUser {
	}

	@Test
	public void initPluginCreatesPluginsAndUMengDrivesTheAgent() throws Exception {
		// sContext is static and earlier tests may have set it, so it is cleared first.
		PluginWrapper.sContext = null;
		assertNull(PluginWrapper.initPlugin("com/bf/prettysdk/GengXinBao"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity);
		// A class name that does not exist gives null instead of throwing.
		assertNull(PluginWrapper.initPlugin("com/bf/prettysdk/Missing"));
		assertTrue(PluginWrapper.initPlugin("com/bf/prettysdk/GengXinBao") instanceof GengXinBao);

		Object umeng = PluginWrapper.initPlugin("com/bf/prettysdk/UMengGame");
		// Creating UMengGame adds it to the listener list.
		assertTrue(PluginWrapper.sListeners.contains(umeng));
		AppStartTest.Recorder next = new AppStartTest.Recorder();
		PluginWrapper.addListener(next);
		// The wrapper answers false here, while the Recorder is still called and logs result 3.
		assertFalse(PluginWrapper.onActivityResult(3, Activity.RESULT_OK, null));
		((InterfaceBase) umeng).configDeveloperInfo(new Hashtable<String, String>());
		// The agent stores its session times in these preferences.
		SharedPreferences agent = activity.getSharedPreferences("umeng_general_config", 0);
		PluginWrapper.onResume();
		// The agent writes these values asynchronously, so the test polls for them.
		awaitAgent(agent, "session_start_time");
		PluginWrapper.onPause();
		awaitAgent(agent, "a_end_time");
		PluginWrapper.onDestroy();
		// onDestroy takes UMengGame off the listener list.
		assertFalse(PluginWrapper.sListeners.contains(umeng));
		PluginWrapper.removeListener(next);
		// No create event appears because PluginWrapper.onCreate is never called in this test.
		assertEquals("[result 3, resume, pause, destroy]", next.events.toString());
	}

	private static void awaitAgent(SharedPreferences agent, String key) throws InterruptedException {
		// Tries up to 100 times with 50 ms sleeps, about 5 s, until the long under key is
		// non-zero.
		for (int i = 0; i < 100 && agent.getLong(key, 0) == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(key, agent.getLong(key, 0) > 0);
	}

	@Test
	public void wrappersReachEngineWithSlashNameOnGLThreadOrInline() {
		Engine.clear();
		GengXinBao update = new GengXinBao(Robolectric.buildActivity(Activity.class).get());
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("version", "2");
		// With this handler on the main looper, the wrapper calls queue up until the looper idles.
		PluginWrapper.sGLThreadHandler = new Handler(Looper.getMainLooper());
		UpdateWrapper.onCheckResult(update, UpdateWrapper.CHECKRESULT_NEW_VERSION, info);
		UpdateWrapper.onButtonClick(update, UpdateWrapper.CLICKRESULT_CANCEL);
		UpdateWrapper.onUpdateResult(update, UpdateWrapper.UPDATERESULT_FAIL);
		UpdateWrapper.onUpdateProgress(update, 50);
		UserWrapper.onLoginResult(new Login(), UserWrapper.LOGINRESULT_CANCEL, info);
		// The login result has not reached the engine yet because it is still queued.
		assertNull(Engine.last("UserWrapper.nativeOnLoginResult"));

		shadowOf(Looper.getMainLooper()).idle();
		String name = "com/bf/prettysdk/GengXinBao";
		// The constants arrive as numbers: CHECKRESULT_NEW_VERSION is 0 and CLICKRESULT_CANCEL is
		// 1. UPDATERESULT_FAIL is 1 and LOGINRESULT_CANCEL is 2.
		assertEquals("UpdateWrapper.nativeOnCheckResult[" + name + ", 0, {version=2}]",
				Engine.last("UpdateWrapper.nativeOnCheckResult").toString());
		assertEquals("UpdateWrapper.nativeOnButtonClick[" + name + ", 1]", Engine.last("UpdateWrapper.nativeOnButtonClick").toString());
		assertEquals("UpdateWrapper.nativeOnUpdateResult[" + name + ", 1]", Engine.last("UpdateWrapper.nativeOnUpdateResult").toString());
		assertEquals("UpdateWrapper.nativeOnUpdateProgress[" + name + ", 50]", Engine.last("UpdateWrapper.nativeOnUpdateProgress").toString());
		assertEquals("UserWrapper.nativeOnLoginResult[com/bf/prettysdk/PluginsTest$Login, 2, {version=2}]",
				Engine.last("UserWrapper.nativeOnLoginResult").toString());

		// With no handler, the next call reaches the engine inline, without idling.
		PluginWrapper.sGLThreadHandler = null;
		UpdateWrapper.onUpdateProgress(update, 60);
		assertEquals(60, Engine.last("UpdateWrapper.nativeOnUpdateProgress").arg(1));
	}
}
