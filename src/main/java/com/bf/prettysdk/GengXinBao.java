/*
 * Adapts an update-check SDK (UpdateUtils) to the plugin layer. configDeveloperInfo builds and
 * initialises the SDK, and checkUpdate runs the SDK's check on the main thread. The SDK's listener
 * callbacks are turned into UpdateWrapper result and button codes. The constructor stores itself
 * and its Activity in static fields, so the last instance built is the one reported to
 * UpdateWrapper, and configDeveloperInfo must run before checkUpdate.
 */
package com.bf.prettysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvanex.sdk.update.utils.UpdateListener;
import com.renvanex.sdk.update.utils.UpdateUtils;

import java.util.Hashtable;

public class GengXinBao implements InterfaceBase,InterfaceUpdate,UpdateListener{
	private static final String LOG_TAG = "GengXinBao"; 
	private static Activity mContext = null;
	private static GengXinBao mGengXinBao = null;
	private static boolean bDebug = false;
	private UpdateUtils updateUtils = null;
	
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }
    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
	public GengXinBao(Context context) {
		 // The context must be an Activity, or this cast throws ClassCastException.
		 mContext = (Activity) context;
		 mGengXinBao = this;
	}
	
	@Override
	public void configDeveloperInfo(final Hashtable<String, String> info) {
		LogD("configDeveloperInfo invoked " + info.toString());
		String s_areaid = info.get("areaid");
		String s_gameid = info.get("gameid");
		String s_channelid = info.get("channelid");
		String s_debug = info.get("debug");
		
		updateUtils = new UpdateUtils(mContext, this);
		// All four values must be present numeric strings; a missing or non-numeric one throws
		// NumberFormatException before the SDK is initialised.
		updateUtils.init(Integer.valueOf(s_areaid),Integer.valueOf(s_gameid),
				Integer.valueOf(s_channelid),Integer.valueOf(s_debug));
	}

	@Override
    public String getSDKVersion(){
    	return "1.0";
    }
    
    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
	public void setDebugMode(boolean debug) {
    	// The flag is static, so it controls LogD output for every instance.
    	bDebug = debug;	
	}

	@Override
	public void checkUpdate(final Hashtable<String, String> cpInfo) {
		LogD("checkUpdate invoked " + cpInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					updateUtils.checkUpdate();
				} catch (Exception e) {
					LogE("Product info parse error!", e);
				}
			}
		});
	}

	@Override
	public void onButtonClick(int button) {
		// SDK button 0 maps to OK and button 1 to Cancel; any other index is ignored.
		if( button ==0) {
			ButtonClick(UpdateWrapper.CLICKRESULT_OK);
		}else if(button == 1){
			ButtonClick(UpdateWrapper.CLICKRESULT_CANCEL);
		}
	}

	@Override
	public void onPatchApkStatus(String version, int status) {
		// Only status 1 counts as success; every other status is reported as a failure.
		if(status== 1) {
			UpdateResult(UpdateWrapper.UPDATERESULT_SUCCESS);
		}else{
			UpdateResult(UpdateWrapper.UPDATERESULT_FAIL);
		}
	}
	
	public static void UpdateResult(int ret) {
	    LogD("GengXinBao UpdateResult : "+ret);
        UpdateWrapper.onUpdateResult(mGengXinBao, ret);
	}

	public static void ButtonClick(int ret) {
		LogD("GengXinBao ButtonClick : "+ret);
		UpdateWrapper.onButtonClick(mGengXinBao, ret);
	}
}
