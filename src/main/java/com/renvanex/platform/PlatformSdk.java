package com.renvanex.platform;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.executor.PlatformExecutor;
import com.renvanex.platform.plugin.PluginManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base of the platform entry point: getInstance() gives the platform's executor; init reads the
 * settings shipped in assets/platform.properties and starts the plugins, which then get the
 * activity's lifecycle.
 */
public abstract class PlatformSdk {

	private static final String SETTINGS_FILE = "platform.properties";
	private static PlatformSdk instance;
	/**
	 * Shared by every init; load adds to it, so a second init overlays keys without clearing the
	 * old ones.
	 */
	private static Properties properties = new Properties();

	public static PlatformSdk getInstance() {
		if (instance == null) {
			instance = new PlatformExecutor();
		}
		return instance;
	}

	/** A value of the settings file; null before init or when the key is absent. */
	public static String getPropertie(String key) {
		return properties.getProperty(key);
	}

	public abstract String getPlatformId();

	public abstract String getPlatformName();

	public abstract String getPlatformVersion();

	public void init(Activity activity) {
		try {
			// A missing or unreadable settings file is only logged; init goes on and getPropertie
			// returns null.
			InputStream in = activity.getAssets().open(SETTINGS_FILE);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// AppConfig ids and the bridges' activity are set before the plugins start, so plugin init
		// already finds them.
		AppConfig.init(activity);
		UserInterface.getInstance().activity = activity;
		PaymentInterface.getInstance().activity = activity;
		PluginManager.init(activity);
	}

	public void onStart() {
		PluginManager.onStart();
	}

	public void onResume() {
		PluginManager.onResume();
	}

	public void onNewIntent(Intent intent) {
		PluginManager.onNewIntent(intent);
	}

	public void onPause() {
		PluginManager.onPause();
	}

	public void onStop() {
		PluginManager.onStop();
	}

	public void release() {
		PluginManager.onRelease();
	}
}
