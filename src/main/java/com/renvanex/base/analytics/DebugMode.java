package com.renvanex.base.analytics;

import android.content.Context;

import com.renvanex.base.util.StorageUtil;

/**
 * Debug logging is switched on when the marker file "renvanex/sdk/debug" exists.
 *
 */
public class DebugMode {

    private static boolean enabled = false;

    /**
     * Leaves the flag unchanged when storage is unavailable, so it stays false unless set earlier.
     */
    public static void init(Context context) {
        if (StorageUtil.isStorageAvailable()) {
            enabled = StorageUtil.fileExists("renvanex/sdk/debug");
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
