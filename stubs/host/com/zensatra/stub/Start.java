/*
 * The start: runs the app in Robolectric from its launcher activity, as a device would open it.
 * PrettyApplication comes up, the BFActivity splash fades its logo in, then the activity that
 * BF_ACTIVITY_MAIN names opens. Each activity that opens and each engine call is printed. It runs
 * in the host that HostRunner sets up, and binds the update service as a device would.
 * Run it with the README's start command; it is no test.
 */
package com.zensatra.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bf.prettysdk.BFActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(HostRunner.class)
	public static class Run {
		@Test
		public void launch() throws Exception {
			Backend.start();
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("[start] application " + app.getClass().getName());
			app.registerActivityLifecycleCallbacks(new Printer());
			HostRunner.bindUpdateService(app);

			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = Robolectric.buildActivity(BFActivity.class, launcher).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next == null) {
				throw new AssertionError("the splash opened nothing");
			}
			System.out.println("[start] splash finished: " + splash.isFinishing());
			Class<? extends Activity> main = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Robolectric.buildActivity(main, next).setup();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static class Printer implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
			System.out.println("[start] opened " + activity.getClass().getName());
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			System.out.println("[start] resumed " + activity.getClass().getName());
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
