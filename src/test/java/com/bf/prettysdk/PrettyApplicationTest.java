/*
 * Checks that PrettyApplication loads the proxy class named in the PRETTY_APPLICATION_PROXY_NAME
 * meta-data and forwards attachBaseContext, onCreate and onConfigurationChanged to it. It also
 * checks that PluginWrapper.init calls autoInit on the classes in the comma-separated
 * AUTO_INIT_PLUGIN_NAME list, stopping at the first that fails.
 */
package com.bf.prettysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrettyApplicationTest {
	/**
	 * The Proxy and AutoPlugin instances are built from names, not by the test, so they record
	 * into this shared static list.
	 */
	static final List<String> calls = new ArrayList<String>();

	public static class Proxy implements ApplicationListener {
		public void onProxyAttachBaseContext(Context base) { calls.add("attach"); }
		public void onProxyCreate() { calls.add("create"); }
		public void onProxyConfigurationChanged(Configuration config) { calls.add("configuration"); }
	}

	public static class AutoPlugin {
		static void autoInit(Context context) { calls.add("autoInit"); }
	}

	@Test
	public void proxiesGetLifecycleAndAutoInitPluginsRunAtInit() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// The names are given relative to the package, with $ for nested classes. The package is
		// prepended, as the full name removed below shows.
		metaData.putString("PRETTY_APPLICATION_PROXY_NAME", "PrettyApplicationTest$Proxy");
		metaData.putString("AUTO_INIT_PLUGIN_NAME", "Missing,PrettyApplicationTest$AutoPlugin");

		PrettyApplication application = new PrettyApplication();
		application.attachBaseContext(app);
		application.onCreate();
		application.onConfigurationChanged(new Configuration());
		assertEquals("[attach, create, configuration]", calls.toString());

		// The first plugin that fails stops the rest.
		PluginWrapper.init(app);
		// The missing class comes first and fails, so AutoPlugin is never reached and the count
		// stays at 3.
		assertEquals(3, calls.size());
		// Once the failing name is removed, the next init reaches AutoPlugin.
		PluginWrapper.sAutoInitPlugins.remove("com.bf.prettysdk.Missing");
		PluginWrapper.init(app);
		assertEquals("autoInit", calls.get(3));
		// The list is static, so it is emptied to keep other tests' init from running these
		// plugins again.
		PluginWrapper.sAutoInitPlugins.clear();
	}
}
