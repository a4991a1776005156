/*
 * Robolectric tests of app start. The BFActivity splash must show its logo, let at least 2000 ms
 * pass, start GameActivity and finish, even when its layout lacks the logo view. GameActivity must
 * register SysFunc and WifiAP with the stub Engine and pass its lifecycle to PluginWrapper's
 * listeners in order.
 */
package com.bf.prettysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zensatra.GameActivity;
import com.zensatra.R;
import com.zensatra.stub.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void splashFadesInLogoThenOpensMainActivity() {
		// The start time is read before setup so the elapsed time covers the whole splash, fade
		// included, on the clock Robolectric advances as it runs the frames.
		long start = SystemClock.uptimeMillis();
		// Robolectric runs the fade's frames to its end within setup().
		BFActivity splash = Robolectric.buildActivity(BFActivity.class).setup().get();
		ImageView logo = (ImageView) splash.findViewById(R.id.bf_logo_id);
		assertNotNull(logo.getDrawable());
		// getNextStartedActivity returns the intent the splash used to start the next screen.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		// The splash must close itself after starting the game, not stay in the back stack.
		assertTrue(splash.isFinishing());
	}

	/** A splash whose content layout has no bf_logo_id view. */
	public static class BareSplash extends BFActivity {
		/**
		 * Replaces whatever layout id is asked for with an empty FrameLayout, so the layout this
		 * splash is given has no bf_logo_id view.
		 */
		@Override
		public void setContentView(int layoutResID) {
			super.setContentView(new FrameLayout(this));
		}
	}

	@Test
	public void splashWithoutLogoViewShowsTheLogoLayoutThenOpensMainActivity() {
		BareSplash splash = Robolectric.buildActivity(BareSplash.class).setup().get();
		// The logo is found with a drawable all the same, so the splash has shown a layout that
		// holds it.
		assertNotNull(((ImageView) splash.findViewById(R.id.bf_logo_id)).getDrawable());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A plug-in listener that records each call it gets. */
	static class Recorder implements PluginListener {
		/**
		 * Events are kept in call order. onNewIntent records the intent's action, and
		 * onActivityResult records the request code and returns true.
		 */
		final List<String> events = new ArrayList<String>();
		public void onCreate() { events.add("create"); }
		public void onResume() { events.add("resume"); }
		public void onPause() { events.add("pause"); }
		public void onDestroy() { events.add("destroy"); }
		public void onNewIntent(Intent intent) { events.add(intent.getAction()); }
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			events.add("result " + requestCode);
			return true;
		}
	}

	@Test
	public void mainActivityRegistersWithEngineAndHandsOnItsLifecycle() {
		// Clears the engine's recorded calls so the counts below come from this test only.
		Engine.clear();
		// UMengGame first, which answers false to results and leaves in onDestroy, then a listener
		PluginWrapper.init(Robolectric.buildActivity(Activity.class).get());
		Object umeng = PluginWrapper.initPlugin("com/bf/prettysdk/UMengGame");
		Recorder listener = new Recorder();
		List<String> events = listener.events;
		PluginWrapper.addListener(listener);
		// setup runs onCreate, onStart and onResume, so the create and resume events come from
		// this one call.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		Activity game = controller.get();
		assertEquals(1, Engine.calls("SysFunc.Register").size());
		assertEquals(1, Engine.calls("WifiAP.Register").size());
		// GameActivity.onCreate calls PluginWrapper.init(this), which replaces the plain activity
		// given above.
		assertEquals(game, PluginWrapper.getContext());
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// After resume exactly one battery receiver is registered with the application. The same
		// check after pause expects none.
		assertEquals(1, shadowOf(game.getApplication()).getReceiversForIntent(battery).size());

		controller.newIntent(new Intent("intent"));
		game.startActivityForResult(new Intent("pick"), 7);
		// Feeds a result for request code 7 back through onActivityResult, which the Recorder logs
		// as result 7.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, null);
		controller.pause();
		assertEquals(0, shadowOf(game.getApplication()).getReceiversForIntent(battery).size());
		controller.stop().destroy();
		// UMengGame takes itself off the listener list during onDestroy.
		assertFalse(PluginWrapper.sListeners.contains(umeng));
		// sListeners is static, so the recorder is removed to keep it out of later tests.
		PluginWrapper.removeListener(listener);
		// The full order: the Recorder has no onStart or onStop, so stop adds nothing, and
		// newIntent logs the action string intent.
		assertEquals("[create, resume, intent, result 7, pause, destroy]", events.toString());
	}
}
