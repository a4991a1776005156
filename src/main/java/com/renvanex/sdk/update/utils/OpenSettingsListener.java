/*
 * Dialog button listener that opens the system settings screen with a Settings.ACTION_SETTINGS
 * intent started from the owning controller's context.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统设置的listener
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {

    final DownloadController owner;

    OpenSettingsListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        this.owner.context.startActivity(intent);
    }

}
