/*
 * Exposes static entry points for native code. Each one forwards to a single shared
 * WiFiAPDiscovery that the constructor creates.
 */
package com.bf.wifiap;

import android.app.Activity;
import android.content.Context;

public class WifiAP {
    /**
     * Static and overwritten by each new WifiAP. The static methods throw NullPointerException if
     * none has been built.
     */
    private static WiFiAPDiscovery wifiApDis = null;
    private Context context = null;
    private Activity activity = null;

    //===========
    public WifiAP(Context context, Activity activity){
		this.context = context;
		this.activity = activity;

		wifiApDis = new WiFiAPDiscovery(this.context);
    }
	
	//===========
	//C++ call java
    static void createWifiAp( final String SsidName ){
        // Results come back asynchronously through WiFiAPDiscovery's native callbacks, not through
        // this call.
        wifiApDis.CreateWifiAp(SsidName);
    }

    static void connectWifiAP( final String ssid, final String password ){
        wifiApDis.connectWifiAP(ssid, password);
    }

    static void destroyWifiAP(){
        wifiApDis.destroyWifiAP();
    }

    static void discoverWifiAP(){
        wifiApDis.discoverWifiAP();
    }
	
	//===========
	public native void Register();
	
	//===========
	public void onPause(){
	}

	public void onResume(){
	}
}
