/*
 * Turns messages from the download and patch threads into UI on the main looper for one
 * DownloadController. what 12 updates the progress dialog. what 10 unregisters the connectivity
 * receiver and, if a downloaded file exists, runs PatchStatusTask on a new thread, which answers
 * with 1 or -2. what 1 reports the patch status, fills the dialog, launches installation and shows
 * an install prompt. what 11 and -2 report a status and show an error dialog whose button exits
 * the process. Other codes are ignored.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;

/**
 * 下载控制类的处理消息的Handler
 */
final class DownloadHandler extends Handler {

    /** 下载控制器 */
    final DownloadController owner;

    DownloadHandler(DownloadController owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                //表明补丁合成成功
                int patchStatus = msg.getData().getInt("status", 1);
                if (this.owner.listener != null) {
                    this.owner.listener.onButtonClick(0);
                    this.owner.listener.onPatchApkStatus(this.owner.version, patchStatus);
                }
                if (this.owner.progressDialog != null) {
                    int currDownloadedSize = this.owner.getDownloadedSize();
                    int totalSize = this.owner.getDownloadedSize();
                    // Both values come from getDownloadedSize, so numerator and denominator are
                    // equal and percent is 100 whenever the size is positive.
                    int percent = (int) (1.0 * currDownloadedSize / totalSize * 100);
                    String message = "";
                    if (totalSize >= 1024 * 1024) {
                        message = String.format("%.2fM/%.2fM", 1.0 * currDownloadedSize / (1024.0 * 1024),
                                1.0 * totalSize / (1024.0 * 1024));
                    } else if (totalSize >= 1024) {
                        message = String.format("%.2fK/%.2fK", 1.0 * currDownloadedSize / 1024,
                                1.0 * totalSize / 1024);
                    } else {
                        message = String.format("%dB/%dB", currDownloadedSize, totalSize);
                    }
                    this.owner.progressDialog.setMessage(message);
                    this.owner.progressDialog.setProgress(percent);
                }
                // Installation is launched right away; the dialog below lets the user launch it
                // again through InstallClickListener.
                ApkPathHelper.installApk(this.owner.context, ApkPathHelper.getNewApkPath(this.owner.context));
                new AlertDialog.Builder(this.owner.context)
                        .setMessage("全新版本下载完成,即刻体验!")
                        .setCancelable(false)
                        .setPositiveButton("安装",
                                new InstallClickListener(this.owner, ApkPathHelper.getNewApkPath(this.owner.context)))
                        .show();
                break;
            case 10:
                //表明下载成功
                if (this.owner.receiver != null) {
                    this.owner.context.unregisterReceiver(this.owner.receiver);
                    this.owner.receiver = null;
                }
                // Patching needs the downloaded file, so without a downloader or a file the user
                // gets the exit dialog instead.
                if (this.owner.downloader != null && this.owner.downloader.getFile() != null) {
                    new Thread(new PatchStatusTask(this)).start();
                } else {
                    new AlertDialog.Builder(this.owner.context)
                            .setMessage("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.")
                            .setCancelable(false)
                            .setPositiveButton("确定", new ExitClickListener(this.owner))
                            .show();
                }
                break;
            // Case 11 falls through into -2. The bundle from onError holds only "msg", so
            // errorStatus falls back to -2 and the listener sees the same status as a failed
            // patch.
            case 11:
                //表明下载失败
            case -2:
                //表明补丁合成失败
                int errorStatus = msg.getData().getInt("status", -2);
                if (this.owner.listener != null) {
                    this.owner.listener.onPatchApkStatus(this.owner.version, errorStatus);
                }
                new AlertDialog.Builder(this.owner.context)
                        .setMessage("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.")
                        .setCancelable(false)
                        .setPositiveButton("确定", new ExitClickListener(this.owner))
                        .show();
                break;
            case 12:
                //表明下载过程中出现的百分比
                int downloadSize = msg.getData().getInt("downloadSize");
                int totalSize = msg.getData().getInt("totalSize");
                double diffdownloadSize = 0;
                // The shown progress is reduced by one percent of the total and floored at zero.
                // downloadSize 5,000 of totalSize 10,000 gives 4,900 bytes and 49 percent, while
                // anything under 100 bytes of that total gives 0.
                if (1.0 * downloadSize >= totalSize * 0.01) {
                    diffdownloadSize = 1.0 * downloadSize - totalSize * 0.01;
                }
                int percent = (int) (diffdownloadSize / totalSize * 100);
                String message = "";
                // The unit is chosen by the total: 1,048,576 or more prints megabytes, 1,024 or
                // more prints kilobytes, and smaller totals print plain bytes with the shown size
                // truncated to int.
                if (totalSize >= 1024 * 1024) {
                    message = String.format("%.2fM/%.2fM", diffdownloadSize / (1024.0 * 1024),
                            1.0 * totalSize / (1024.0 * 1024));
                } else if (totalSize >= 1024) {
                    message = String.format("%.2fK/%.2fK", diffdownloadSize / 1024, 1.0 * totalSize / 1024);
                } else {
                    message = String.format("%dB/%dB", (int) diffdownloadSize, totalSize);
                }
                if (this.owner.progressDialog != null) {
                    this.owner.progressDialog.setMessage(message);
                    this.owner.progressDialog.setProgress(percent);
                }
                break;
            default:
                break;
        }
    }
}
