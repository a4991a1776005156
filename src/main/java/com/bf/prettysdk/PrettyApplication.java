/*
 * Acts as a proxy Application whose behaviour comes from manifest meta-data. In attachBaseContext
 * it creates the ApplicationListener classes listed under PRETTY_APPLICATION_PROXY_NAME and
 * registers the classes listed under AUTO_INIT_PLUGIN_NAME with PluginWrapper for a later
 * autoInit. It then forwards attachBaseContext, onCreate and onConfigurationChanged to each
 * listener in list order.
 */
package com.bf.prettysdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class PrettyApplication extends Application{
	private static final String PROXY_NAME = "PRETTY_APPLICATION_PROXY_NAME";
	private static final String AUTO_NAME = "AUTO_INIT_PLUGIN_NAME";
	private static final String DEFAULT_PKG_NAME = "com.bf.prettysdk.";
	
	private void initAutoInitPlugin(){
		String initClass = getMetaData(this, AUTO_NAME);
		if (initClass == null || initClass.equals("")) {
			return;
		}
		
		String initClassSet[] = initClass.split(",");
		for(int i=0; i<initClassSet.length; i++) {
			// Entries are short names under com.bf.prettysdk and are not trimmed: "A,B" registers
			// com.bf.prettysdk.A and com.bf.prettysdk.B, while "A, B" would look for a class name
			// that contains a space.
			String path = DEFAULT_PKG_NAME + initClassSet[i];
			Log.d("PrettyApplication", "initAutoInitPlugin : " + path);
			PluginWrapper.addAutoPlugin(path);
		}
	}
	
    /**
     * Filled only in attachBaseContext; the field initialiser runs at construction, before the
     * framework attaches the context.
     */
    private Set<ApplicationListener> sListeners = new LinkedHashSet<ApplicationListener>();
    private void initProxyApplication() {
		String proxyClass = getMetaData(this, PROXY_NAME);
		if (proxyClass == null || proxyClass.equals("")) {
			return;
		}
		
		String proxySet[] = proxyClass.split(",");
		for(int i=0; i<proxySet.length; i++) {
			String path = DEFAULT_PKG_NAME + proxySet[i];
			Log.d("PrettyApplication", "initProxyApplication : " + path);
			try {
				Class<?> listenerClass = Class.forName(path);
				// Each listener class needs an accessible no-argument constructor; a class that
				// cannot be found or built is logged and skipped.
				ApplicationListener listener = (ApplicationListener) listenerClass.newInstance();
				sListeners.add(listener);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
    }
    
    public void attachBaseContext(Context context) {
    	super.attachBaseContext(context);

   	    // Both lists are read here, before onCreate, so each listener receives this call and every
   	    // later one; the auto-init plugins run only when PluginWrapper.init is called.
   	    initProxyApplication();
   	    initAutoInitPlugin();
   	    for (ApplicationListener listener: sListeners) {
        	if (listener != null) {
        		listener.onProxyAttachBaseContext(context);
        	}
   	    }
	}
    
    public String getMetaData(Context context,String key) {
    	if(context==null||key ==null) {
    		return null;
    	}
		
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			if(null!=ai) {
				Bundle metaData =  ai.metaData;
				if(null !=metaData ) {
					 Object resultObject = metaData.get(key);
					 if(null !=resultObject ) {
						 // Any meta-data type is returned as text; a null argument, an unknown
						 // package or a missing key gives null.
						 return String.valueOf( resultObject);
					 }
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        for (ApplicationListener listener: sListeners) {
        	if (listener != null) {
        		listener.onProxyConfigurationChanged(newConfig);
        	}
        }
	}
	@Override
	public void onCreate() {
		super.onCreate();
        for (ApplicationListener listener: sListeners) {
        	if (listener != null) {
        		listener.onProxyCreate();
        	}
        }
	}
}
