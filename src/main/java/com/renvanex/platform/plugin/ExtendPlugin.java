package com.renvanex.platform.plugin;

/**
 * A plugin that also takes named function calls.
 */
public interface ExtendPlugin extends IPlugin {
	/**
	 * Callers ask this before callFunction for a given name.
	 */
	boolean isSupportFunction(String function);

	void callFunction(String function);

	void callFunction(String function, String[] args);
}
