/*
 * Handles the install button of the download-complete dialog. It reports onButtonClick(0) to the
 * listener if one is set and launches installation of the stored APK path. It then shows the same
 * non-cancelable dialog again with a fresh listener for that path, so the prompt reappears after
 * each press.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;

/**
 * 安装按钮的点击事件监听器
 */
final class InstallClickListener implements DialogInterface.OnClickListener {

    /** apk文件路径 */
    private final String apkPath;
    /** 属主对象 */
    final DownloadController owner;

    InstallClickListener(DownloadController owner, String path) {
        this.owner = owner;
        this.apkPath = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.listener != null) {
            this.owner.listener.onButtonClick(0);
        }
        ApkPathHelper.installApk(this.owner.context, this.apkPath);
        new AlertDialog.Builder(this.owner.context)
                .setMessage("全新版本下载完成,即刻体验!")
                .setCancelable(false)
                .setPositiveButton("安装", new InstallClickListener(this.owner, this.apkPath))
                .show();

    }

}
