package com.bf.prettysdk;

import java.util.Hashtable;

/**
 * Update plugin; it reports back through UpdateWrapper.
 */
public interface InterfaceUpdate {
	/**
	 * Starts a check; the result comes back through UpdateWrapper, not as a return value.
	 */
	public void checkUpdate(Hashtable<String, String> cpInfo);
}
