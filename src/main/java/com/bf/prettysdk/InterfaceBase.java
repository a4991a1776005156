package com.bf.prettysdk;

import java.util.Hashtable;

/**
 * What every plugin offers the engine: its developer info, versions and debug switch.
 */
public interface InterfaceBase {
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);

	public String getSDKVersion();

	public String getPluginVersion();

	/**
	 * Turns the plugin's own debug output on or off.
	 */
	public void setDebugMode(boolean debug);
}
