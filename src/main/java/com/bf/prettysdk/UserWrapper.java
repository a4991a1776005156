/*
 * Forwards a user plugin's login result to native code on the GL thread, naming the plugin by its
 * class name with dots replaced by slashes.
 */
package com.bf.prettysdk;

import java.util.Hashtable;

public class UserWrapper {
	public static final int LOGINRESULT_SUCCESS=0;
	public static final int LOGINRESULT_FAIL=1;
	public static final int LOGINRESULT_CANCEL=2;
	
	public static void onLoginResult(final InterfaceUser curObj, final int curRet, final Hashtable<String, String> curInfo) {
		PluginWrapper.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				nativeOnLoginResult(curObj.getClass().getName().replace('.', '/'), curRet, curInfo);
			}});
	}
	
	private static native void nativeOnLoginResult(String className, int logRet, Hashtable<String, String> logInfo);
}
