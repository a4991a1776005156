/*
 * Runs the game's main activity. onCreate gives FileManager and PluginWrapper this activity,
 * registers SysFunc and WifiAP, initialises the platform SDK, and then calls the plugins'
 * onCreate. onStart and onStop reach only the platform SDK. onResume and onPause also reach
 * SysFunc, WifiAP and the plugins. onDestroy releases the plugins and the SDK before super runs.
 * Key presses go to SysFunc first.
 */
package com.zensatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bf.prettysdk.PluginWrapper;
import com.bf.sysfunc.SysFunc;
import com.bf.wifiap.WifiAP;
import com.bf.wxqp2Sysfunc.FileManager;
import com.renvanex.platform.PlatformSdk;

/**
 * The main game activity that BF_ACTIVITY_MAIN names: it registers SysFunc and WifiAP with the
 * engine, starts the plugins and the platform SDK, and hands them the activity's lifecycle.
 */
public class GameActivity extends Activity {
	/**
	 * Both are created in onCreate, and every later callback uses them without a null check.
	 */
	private SysFunc mSysFunc;
	private WifiAP mWifiAP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileManager.init(this);
		PluginWrapper.init(this);
		mSysFunc = new SysFunc(this, this);
		mSysFunc.InitBundle();
		mSysFunc.Register();
		mWifiAP = new WifiAP(this, this);
		mWifiAP.Register();
		PlatformSdk.getInstance().init(this);
		PluginWrapper.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PlatformSdk.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSysFunc.onResume();
		mWifiAP.onResume();
		PlatformSdk.getInstance().onResume();
		PluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSysFunc.onPause();
		mWifiAP.onPause();
		PlatformSdk.getInstance().onPause();
		PluginWrapper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformSdk.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// The plugins and the SDK are torn down before super.onDestroy runs, while the activity
		// has not yet finished being destroyed.
		PluginWrapper.onDestroy();
		PlatformSdk.getInstance().release();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// started the activity.
		setIntent(intent);
		PlatformSdk.getInstance().onNewIntent(intent);
		PluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSysFunc.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The || short-circuits: when SysFunc returns true the key counts as handled, and the
		// default handling, such as back finishing the activity, never runs.
		return mSysFunc.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
