/*
 * Holds static, process-wide state for a plugin layer: the context, a main-thread Handler, an
 * ordered set of lifecycle listeners, an optional GL view, and the class names of plugins to
 * auto-initialise. init stores the context and runs each registered plugin's static autoInit.
 * initPlugin then builds plugins by reflection with that context. The on* methods pass Activity
 * lifecycle calls to every listener in registration order.
 */
package com.bf.prettysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class PluginWrapper {
	private static final String TAG = "PluginWrapper";
	protected static Context sContext = null;
	protected static Handler sMainThreadHandler = null;
	protected static Set<PluginListener> sListeners = new LinkedHashSet<PluginListener>();
	protected static GLSurfaceView sGLSurfaceView = null;
	protected static Handler sGLThreadHandler = null;
	/**
	 * Linked sets keep insertion order and drop duplicates, so registering the same listener or
	 * plugin name twice has no extra effect.
	 */
	protected static Set<String> sAutoInitPlugins = new LinkedHashSet<String>();
	
	/**
	 * 注册需要自动初始化的插件类，init()时调用其静态方法autoInit(Context)
	 * @param pluginPath 插件类的完整类名
	 */
	public static void addAutoPlugin( String pluginPath) {
		sAutoInitPlugins.add(pluginPath);
	} 
	
	public static void addListener(PluginListener plugin) {
		sListeners.add(plugin);
	}

	public static Context getContext() {
		return sContext;
	}

	protected static int getPluginType(Object plugin) {
		int result = -1;
		try {
			Field fieldPluginType = plugin.getClass().getField("PluginType");
			// The value comes from a public field named PluginType; any failure, such as a missing
			// field, leaves the result at -1.
			result = (Integer) fieldPluginType.get(plugin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 保存上下文，并调用已注册插件的autoInit方法
	 */
	public static void init(Context context) {
		sContext = context;

		if (sMainThreadHandler == null) {
			// new Handler() binds to the calling thread's Looper, so the first init call should
			// come from the main thread; later calls keep that first handler.
			sMainThreadHandler = new Handler();
		}
		
		try {
			// The try wraps the whole loop, so the first plugin that fails to load, or that lacks
			// a static autoInit(Context), stops the remaining plugins from initialising.
			for(String plugin: sAutoInitPlugins) {
				Class<?> vClass = Class.forName(plugin);
		        Method vMethodInit = vClass.getDeclaredMethod("autoInit", Context.class);
		        vMethodInit.setAccessible(true);
		        vMethodInit.invoke(null, sContext);
			}
			Log.d("PluginWrapperinit", "PluginWrapper init success");
		} catch ( Exception e) {
			Log.d("PluginWrapperinit", "PluginWrapper init fail");
			e.printStackTrace();
		}
	}

	protected static void initFromNativeActivity(Activity context) {
		sContext = context;
	}

	protected static Object initPlugin(String className) {
		Object plugin = null;
		Class<?> c = null;
		Log.i(TAG, "class name : ----" + className +"----");
		try {
			// Accepts slash-separated names, so "com/bf/prettysdk/GengXinBao" becomes
			// "com.bf.prettysdk.GengXinBao".
			c = Class.forName(className.replace('/', '.'));
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Class " + className + " not found.");
			e.printStackTrace();
			return plugin;
		}

		try {
			Context context = getContext();
			// Needs init or initFromNativeActivity to have run first, and the plugin class needs a
			// constructor taking a Context; otherwise null is returned.
			if (context != null) {
				Constructor<?> constructor = c.getDeclaredConstructor(Context.class);
				plugin = constructor.newInstance(context);
			} else {
				Log.e(TAG, "Plugin " + className + " wasn't initialized.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return plugin;
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Iterator<PluginListener> it = sListeners.iterator();
		boolean result = true;
		while (it.hasNext()) {
			PluginListener plugin = it.next();
			// Every listener is called even after one returns false; the result is true only if
			// all return true, and it is also true when there are no listeners.
			if (!plugin.onActivityResult(requestCode, resultCode, data)) {
				result = false;
			}
		}
		return result;
	}

	public static void onCreate() {
		// This walks the live set, so listeners should not add or remove themselves during the
		// call; only onDestroy walks a copy.
		Iterator<PluginListener> it = sListeners.iterator();
		while (it.hasNext()) {
			PluginListener plugin = it.next();
			plugin.onCreate();
		}
	}

	public static void onDestroy() {
		// A listener may remove itself in onDestroy (UMengGame does), so a copy is walked.
		Iterator<PluginListener> it = new ArrayList<PluginListener>(sListeners).iterator();
		while (it.hasNext()) {
			PluginListener plugin = it.next();
			plugin.onDestroy();
		}
	}

	public static void onNewIntent(Intent intent) {
		Iterator<PluginListener> it = sListeners.iterator();
		while (it.hasNext()) {
			PluginListener plugin = it.next();
			plugin.onNewIntent(intent);
		}
	}

	public static void onPause() {
		Iterator<PluginListener> it = sListeners.iterator();
		while (it.hasNext()) {
			PluginListener plugin = it.next();
			plugin.onPause();
		}
	}

	public static void onResume() {
		Iterator<PluginListener> it = sListeners.iterator();
		while (it.hasNext()) {
			PluginListener plugin = it.next();
			plugin.onResume();
		}
	}

	public static void removeListener(PluginListener plugin) {
		sListeners.remove(plugin);
	}

	public static void runOnGLThread(Runnable runnable) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(runnable);
		} else if (sGLThreadHandler != null) {
			sGLThreadHandler.post(runnable);
		} else {
			Log.i(TAG, "call back invoked on main thread");
			// With neither a GL view nor a GL handler, the runnable runs synchronously on the
			// caller's thread.
			runnable.run();
		}
	}

	public static void runOnMainThread(Runnable runnable) {
		// If there is neither a handler nor an Activity context, the runnable is not run.
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(runnable);
		} else if (sContext != null && sContext instanceof Activity ) {
			((Activity) sContext).runOnUiThread(runnable);
		}
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}

}
