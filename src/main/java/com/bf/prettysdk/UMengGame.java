/*
 * Adapts the UMeng game analytics agent to the plugin interfaces: the constructor keeps the
 * activity in a static field, reports a resume and registers itself with PluginWrapper as a
 * listener, after which onResume and onPause forward to UMGameAgent. onDestroy unregisters the
 * listener and clears the activity. configDeveloperInfo ignores the passed info, enables the
 * agent's debug mode and initializes it.
 */
package com.bf.prettysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.util.Hashtable;

class UMengGame implements InterfaceBase, PluginListener {
    /**
     * Gates only LogD output; setDebugMode changes this flag, not the agent's debug mode.
     */
    private static boolean bDebug = true;

    private static final String LOG_TAG = "UMengGame";
    /**
     * Static, so a second constructed instance replaces the activity and instance of the first.
     */
    private static Activity mContext = null;
    private static UMengGame mUMengGame = null;

    public UMengGame(Context context) {
        LogD("UmengGame ctor start_3");
        // Throws ClassCastException unless the context is an Activity.
        mContext = (Activity) context;
        mUMengGame = this;
        UMGameAgent.onResume(mContext);
        PluginWrapper.addListener(mUMengGame);
    }

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

        LogD("configDeveloperInfo_start");

        // Always enabled, whatever setDebugMode was given.
        UMGameAgent.setDebugMode(true);

        UMGameAgent.init(mContext);

        LogD("configDeveloperInfo_end");
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
    }

    @Override
    public void onResume() {
        LogD("onResume");
        
        UMGameAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        LogD("onPause");
        UMGameAgent.onPause(mContext);
    }

    @Override
    public void onDestroy() {
        LogD("onDestroy");
        PluginWrapper.removeListener(mUMengGame);
        // Later onResume or onPause calls would pass null to the agent.
        mContext = null;
    }

    @Override
    public String getSDKVersion() {
        return "5.6.4.0";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onCreate() {
        LogD("onCreate");
    }

}
