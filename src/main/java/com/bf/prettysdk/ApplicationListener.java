package com.bf.prettysdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle callbacks that PrettyApplication hands to the proxies named in
 * PRETTY_APPLICATION_PROXY_NAME.
 */
public interface ApplicationListener {
	public void onProxyAttachBaseContext(Context base);

	public void onProxyCreate();

	/**
	 * Receives each configuration change with the new configuration, as the application gets it.
	 */
	public void onProxyConfigurationChanged(Configuration config);
}
