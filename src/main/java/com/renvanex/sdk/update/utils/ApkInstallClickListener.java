/*
 * Handles the install button of an install prompt: it reports button index 0 to the optional
 * listener on the shared UpdateUtils, stores the APK path through ApkPathHelper, then asks
 * UpdateUtils to install that APK with the stored install code.
 */
package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;

/**
 * 安装提示框的安装点击监听器
 */
final class ApkInstallClickListener implements DialogInterface.OnClickListener {
    final UpdateUtils updateUtils;
    private final String apkPath;
    private final int installCode;


    ApkInstallClickListener(UpdateUtils updateUtils, String apkPath, int installCode) {
        this.updateUtils = updateUtils;
        this.apkPath = apkPath;
        this.installCode = installCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listener is optional; without it the click still saves the path and installs.
        if (updateUtils.listener != null) {
            updateUtils.listener.onButtonClick(0);
        }
        ApkPathHelper.saveApkPath(updateUtils.context, apkPath);
        // 安装APP
        updateUtils.installApk(apkPath, installCode);
    }
}
