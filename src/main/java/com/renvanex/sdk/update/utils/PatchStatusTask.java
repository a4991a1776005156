/*
 * Runs off the main thread after a finished download to produce a patched APK, caching the outcome
 * in the "HadPatchFile" preferences keyed by the download URL. A cached 1 skips patching.
 * Otherwise ApkPathHelper.patchApk combines the downloaded file into the new APK path, and its
 * result is stored. The controller's handler then gets what 1 for status 1, and what -2 for any
 * other status or any exception, each with status in the bundle.
 */
package com.renvanex.sdk.update.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;

/**
 * 查询patch状态并在需要时合成补丁的Task
 */
final class PatchStatusTask implements Runnable {

    /** 所属的Handler */
    final DownloadHandler downloadHandler;

    PatchStatusTask(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    @Override
    public final void run() {
        try {
            SharedPreferences sp = this.downloadHandler.owner.context.getSharedPreferences("HadPatchFile",
                    Context.MODE_PRIVATE);
            // -4 is the default for a URL with no stored result, so the first run for a URL always
            // patches.
            int status = sp.getInt(this.downloadHandler.owner.downloader.getUrl(), -4);
            if (status != 1) {
                status = ApkPathHelper.patchApk(this.downloadHandler.owner.context,
                        ApkPathHelper.getNewApkPath(this.downloadHandler.owner.context),
                        this.downloadHandler.owner.downloader.getFile().getAbsolutePath());
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(this.downloadHandler.owner.downloader.getUrl(), status);
                // commit writes synchronously, so the stored status is saved before the handler is
                // told.
                editor.commit();

                if (status == 1) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putInt("status", status);
                    this.downloadHandler.owner.handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = -2;
                    msg.getData().putInt("status", status);
                    this.downloadHandler.owner.handler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putInt("status", status);
                this.downloadHandler.owner.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = -2;
            msg.getData().putInt("status", -2);
            this.downloadHandler.owner.handler.sendMessage(msg);
        }
    }

}
