/*
 * Main-looper handler that acts on update-check results and download setup for UpdateUtils. what 0
 * (general update) and what 1 (compulsory update) both resolve the patch status for the URL,
 * report it to the listener, and offer installation when a patched APK is recorded. Otherwise what
 * 0 asks the remote update service to download, while what 1 downloads in process through a new
 * DownloadController that reports back here. what 14, posted by DownloadTask, shows the size of
 * the pending download with a button handled by DismissClickListener.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;

/**
 * 自定义的handler，处理后台线程传递过来的数据
 */
final class UpdateHandler extends Handler {

    final UpdateUtils owner;

    UpdateHandler(UpdateUtils owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
            case 0: {
                /**
                 * 一般更新,已合成则提醒安装apk文件,否则交由服务下载
                 */
                Log.i("UpdateUtils", "handleMessage what = UpdateConstants.WHAT_GENERAL_RENEWAL");

                String url = msg.getData().getString("downloadURL");
                String version = msg.getData().getString("version");

                // The local cache is checked first: -4 means nothing is stored for this URL, and 1
                // means a patched APK is ready.
                int patchStatus = this.owner.context.getSharedPreferences("HadPatchFile", Context.MODE_PRIVATE)
                        .getInt(url, -4);
                // Only when the status is not already 1 and the service is bound is the remote
                // service asked; on RemoteException the local value stays.
                if (patchStatus != 1 && this.owner.updateService != null) {
                    try {
                        patchStatus = this.owner.updateService.getPatchStatus("HadPatchFile", url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                //非初始化状态，通知监听
                if (this.owner.listener != null && patchStatus != -4) {
                    this.owner.listener.onPatchApkStatus(version, patchStatus);
                }
                if (patchStatus == 1) {
                    String apkPath = ApkPathHelper.getSavedApkPath(this.owner.context);
                    // A ready status with no saved APK path shows nothing.
                    if (apkPath != null && apkPath.length() > 0) {
                        new AlertDialog.Builder(this.owner.context)
                                .setMessage("您的游戏版本过低！我们已经为您准备好了安装包，全新功能等你体验！")
                                .setCancelable(false)
                                .setPositiveButton("取消", new CallbackClickListener(this.owner))
                                .setNegativeButton("安装",
                                        new ApkInstallRetryClickListener(this.owner, apkPath, 0))
                                .show();
                    }
                } else {
                    // If the service is not connected, no download is started here.
                    if (this.owner.updateService != null) {
                        try {
                            this.owner.updateService.prepareDownload();
                            this.owner.updateService.startDownload(url);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
                break;
            case 1: {
                /**
                 * 强制更新,启动下载apk文件
                 */
                Log.i("UpdateUtils", "handleMessage what = UpdateConstants.WHAT_COMPULSORY_RENEWAL");

                String url = msg.getData().getString("downloadURL");
                String version = msg.getData().getString("version");

                int patchStatus = this.owner.context.getSharedPreferences("HadPatchFile", Context.MODE_PRIVATE)
                        .getInt(url, -4);
                if (patchStatus != 1 && this.owner.updateService != null) {
                    try {
                        patchStatus = this.owner.updateService.getPatchStatus("HadPatchFile", url);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Same check as the general case: a status of -4, meaning no result anywhere, is
                // not reported.
                if (this.owner.listener != null && patchStatus != -4) {
                    this.owner.listener.onPatchApkStatus(version, patchStatus);
                }
                // Unlike the general case there is no cancel button, and the listener gets install
                // code 1.
                if (patchStatus == 1) {
                    String apkPath = ApkPathHelper.getSavedApkPath(this.owner.context);
                    if (apkPath != null && apkPath.length() > 0) {
                        new AlertDialog.Builder(this.owner.context)
                                .setMessage("您的游戏版本过低！我们已经为您准备好了安装包，全新功能等你体验！")
                                .setCancelable(false)
                                .setPositiveButton("安装",
                                        new ApkInstallClickListener(this.owner, apkPath, 1))
                                .show();
                    }
                } else {
                    // The download goes to the app's private files directory, and this handler is
                    // passed as the target for what 14. The assignment finishes before that
                    // message can be handled, since both run on the main looper.
                    this.owner.downloadController = new DownloadController(this.owner.context, url, version,
                            this.owner.context.getFilesDir(), this.owner.handler, this.owner.listener);
                }
            }
                break;
            case 14: {
                // Worked example: 2,621,440 remaining bytes print 2.50M, 1,536 print 1.50K, and
                // smaller sizes print whole bytes.
                int totalSize = this.owner.downloadController.getDownloadedSize();
                String message = "";
                if (totalSize >= 1024 * 1024) {
                    message = String.format("您的版本过低,需要进行资源更新,约%.2fM,即刻体验全新版本!", 1.0 * totalSize
                            / (1024.0 * 1024));
                } else if (totalSize >= 1024) {
                    message = String.format("您的版本过低,需要进行资源更新,约%.2fK,即刻体验全新版本!", 1.0 * totalSize / 1024);
                } else {
                    message = String.format("您的版本过低,需要进行资源更新,约%dB,即刻体验全新版本!", totalSize);
                }
                new AlertDialog.Builder(this.owner.context).setMessage(message).setCancelable(false)
                        .setPositiveButton("省流量更新", new DismissClickListener(this.owner)).show();
            }
                break;
            default:
                break;
        }
    }
}
