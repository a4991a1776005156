/*
 * Handles a retry click on the install prompt in the same order as ApkInstallClickListener: it
 * reports button index 0 to the optional UpdateUtils listener, saves the APK path through
 * ApkPathHelper, then calls UpdateUtils.installApk with the stored path and code.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;

/**
 * 安装提示框的点击监听器
 */
final class ApkInstallRetryClickListener implements DialogInterface.OnClickListener {
    final UpdateUtils updateUtils;
    private final String apkPath;
    private final int installCode;

    ApkInstallRetryClickListener(UpdateUtils updateUtils, String apkPath, int installCode) {
        this.updateUtils = updateUtils;
        this.apkPath = apkPath;
        this.installCode = installCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null listener only skips the report; the install still runs.
        if (updateUtils.listener != null) {
            updateUtils.listener.onButtonClick(0);
        }
        ApkPathHelper.saveApkPath(updateUtils.context, apkPath);
        // 安装APP
        updateUtils.installApk(apkPath, installCode);
    }
}
