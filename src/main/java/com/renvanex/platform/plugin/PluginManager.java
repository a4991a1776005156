/*
 * Discovers plugin classes in the app's own dex file, keeps one instance of each and fans
 * lifecycle and function calls out to them. init scans once, keying plugins by class name, then
 * asks PluginsStatusAction which plugins are open. onInit initialises the open ones and drops the
 * closed ones, so later calls reach only those. Every broadcast method is a no-op until init has
 * set initialized, and callFunction and isSupportFunction consider only ExtendPlugin instances.
 */
package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvanex.platform.action.PluginsStatusAction;
import com.renvanex.platform.util.LogAndVerifyUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class PluginManager {
	
	private static final String TAG = "PluginManager";
	private static boolean initialized = false;
	/**
	 * Keys are fully qualified class names, which are also the names sent in the status request
	 * and checked by isOpen.
	 */
	private static HashMap<String, IPlugin> plugins = new HashMap<String, IPlugin>();
	
	public static void callFunction(String function) {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			if (!(plugin instanceof ExtendPlugin)) continue;
			LogAndVerifyUtil.logInfo(TAG, String.format("%s call function %s", plugin.getClass().getName(), function));
			((ExtendPlugin) plugin).callFunction(function);
		}
	}

	/**
	 * Every ExtendPlugin gets the call, not just the first one that supports it.
	 */
	public static void callFunction(String function, String[] args) {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			if (!(plugin instanceof ExtendPlugin)) continue;
			LogAndVerifyUtil.logInfo(TAG, String.format("%s call function %s (%s)", plugin.getClass().getName(), function, TextUtils.join(",", args)));
			((ExtendPlugin) plugin).callFunction(function, args);
		}
	}
	
	public static void init(final Context context) {
		// A repeat call skips the scan and only reruns onInit, which initialises the plugins still
		// open again and removes any now closed.
		if (initialized) {
			onInit(context);
			return;
		}
		DexFile dexfile = null;
		try {
			dexfile = new DexFile(context.getPackageCodePath());
			Enumeration<String> entries = dexfile.entries();
			while (entries.hasMoreElements()) {
				String entry = entries.nextElement();
				// Only classes under com.renvanex are loaded, which keeps Class.forName off
				// third-party code.
				if (TextUtils.isEmpty(entry) || !entry.startsWith("com.renvanex")) continue;
				Class<?> cls;
				try {
					cls = Class.forName(entry);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				// Keeps concrete IPlugin implementations only; an exception from newInstance lands
				// in the outer catch and ends the scan, though plugins loaded so far stay.
				if (!IPlugin.class.isAssignableFrom(cls) || IPlugin.class.equals(cls) || ExtendPlugin.class.equals(cls)) continue;
				IPlugin plugin = (IPlugin) cls.newInstance();
				plugins.put(entry, plugin);
				LogAndVerifyUtil.logInfo(TAG, "load plugin success " + entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dexfile != null) dexfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Set even if the scan failed, so init never scans twice and lifecycle calls start working
		// with whatever was loaded.
		initialized = true;
		if (!plugins.isEmpty()) {
			// If PluginsStatusAction.isGetted already reports true, plugins start now; otherwise
			// they wait for the observer below.
			final boolean enable = PluginsStatusAction.isGetted(context);
			if (enable) onInit(context);
			JSONArray names = new JSONArray();
			for (Object key : plugins.keySet()) names.put(key);
			final PluginsStatusAction statusAction = new PluginsStatusAction(context);
			statusAction.buildRequest(names);
			statusAction.addObserver(new Observer() {
				@Override
				public void update(Observable observable, Object data) {
					// The observer removes itself so it runs for one response only.
					statusAction.deleteObserver(this);
					// plugins not started from the local config are started once the config has arrived
					if (!enable && PluginsStatusAction.isGetted(context)) {
						onInit(context);
					}
				}
			});
			statusAction.execute();
		}
	}
	
	public static boolean isSupportFunction(String function) {
		if (!initialized) return false;
		for (IPlugin plugin : plugins.values()) {
			if (!(plugin instanceof ExtendPlugin)) continue;
			// Returns at the first ExtendPlugin that supports the function.
			if (((ExtendPlugin) plugin).isSupportFunction(function)) {
				LogAndVerifyUtil.logInfo(TAG, String.format("%s is support function %s", plugin.getClass().getName(), function));
				return true;
			}
		}
		return false;
	}
	
	public static void onInit(Context context) {
		List<String> clean = new ArrayList<String>();
		for (Map.Entry<String, IPlugin> entry : plugins.entrySet()) {
			String key = entry.getKey();
			if (PluginsStatusAction.isOpen(context, key)) {
				LogAndVerifyUtil.logInfo(TAG, "call plugin init " + key);
				entry.getValue().init(context);
			} else {
				LogAndVerifyUtil.logInfo(TAG, "plugin is closed " + key);
				clean.add(key);
			}
		}
		// Removal happens after the loop, since removing from a HashMap while iterating its
		// entrySet would throw ConcurrentModificationException.
		for (String key : clean) plugins.remove(key);
	}

	/**
	 * Like the other lifecycle hooks, it calls every remaining plugin in HashMap iteration order,
	 * which is unspecified.
	 */
	public static void onLogined() {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onLogined();
		}
	}

	public static void onNewIntent(Intent intent) {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onNewIntent(intent);
		}
	}

	public static void onPause() {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onPause();
		}
	}

	public static void onRelease() {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onRelease();
		}
	}

	public static void onResume() {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onResume();
		}
	}

	public static void onStart() {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onStart();
		}
	}

	public static void onStop() {
		if (!initialized) return;
		for (IPlugin plugin : plugins.values()) {
			plugin.onStop();
		}
	}
	
}
