/*
 * Relays update-plugin events to native code on the GL thread. Each on* method posts a Runnable
 * through PluginWrapper.runOnGLThread, which calls the matching native method with the plugin
 * object's class name in slash form. For example, com.bf.prettysdk.Foo becomes
 * com/bf/prettysdk/Foo. The int constants are result codes for callers to pass as curRet.
 */
package com.bf.prettysdk;

import java.util.Hashtable;

public class UpdateWrapper {
    public static final int CHECKRESULT_NEW_VERSION = 0;
    public static final int CHECKRESULT_NO_NEW_VERSION = 1;
    public static final int CHECKRESULT_FAIL = 2;
    public static final int UPDATERESULT_SUCCESS = 0;
    public static final int UPDATERESULT_FAIL = 1;
    public static final int CLICKRESULT_OK = 0;
    public static final int CLICKRESULT_CANCEL = 1;

    public static void onCheckResult(final InterfaceUpdate curObj, final int curRet,
                                     final Hashtable<String, String> curResInfo) {
        // The class name is computed when the Runnable runs on the GL thread, so a null curObj
        // fails there, not in the caller.
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnCheckResult(curObj.getClass().getName().replace('.', '/'),
                        curRet, curResInfo);
            }
        });
    }

    public static void onButtonClick(final InterfaceUpdate curObj, final int curRet) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnButtonClick(curObj.getClass().getName().replace('.', '/'), curRet);
            }
        });
    }

    public static void onUpdateResult(final InterfaceUpdate curObj, final int curRet) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnUpdateResult(curObj.getClass().getName().replace('.', '/'), curRet);
            }
        });
    }

    /**
     * The percent is passed through unchanged, with no range check.
     */
    public static void onUpdateProgress(final InterfaceUpdate curObj, final int curPercent) {
        PluginWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnUpdateProgress(curObj.getClass().getName().replace('.', '/'), curPercent);
            }
        });
    }

    /**
     * Implemented in native code and registered under these exact signatures, so renaming a method
     * or changing a parameter breaks the binding.
     */
    private static native void nativeOnCheckResult(String className, int curRet, Hashtable<String, String> curResInfo);

    private static native void nativeOnButtonClick(String className, int curRet);

    private static native void nativeOnUpdateResult(String className, int curRet);

    private static native void nativeOnUpdateProgress(String className, int curPercent);
}
