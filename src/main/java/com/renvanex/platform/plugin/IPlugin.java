package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * A plugin that integrators bundle under com.renvanex; PluginManager finds it in the app's dex,
 * starts it when the server has it open, and hands it the lifecycle.
 */
public interface IPlugin {
	void init(Context context);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onNewIntent(Intent intent);

	/**
	 * Called after the server login succeeds, once pid is set.
	 */
	void onLogined();

	void onRelease();
}
