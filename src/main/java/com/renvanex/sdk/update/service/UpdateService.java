/*
 * Bound service that downloads an update patch on a background thread, applies it to the installed
 * APK and records the outcome per download URL. Clients bind, call prepareDownload to create the
 * patch directory, then startDownload. getPatchStatus reads back the stored result, and
 * stopService ends the service.
 */
package com.renvanex.sdk.update.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;
import com.renvanex.sdk.update.download.ApkDownloader;
import com.renvanex.sdk.update.download.DownloadCallback;

import java.io.File;

/**
 * 后台下载补丁并合成新版本apk的服务(一般更新)，合成状态以下载URL为键存在"HadPatchFile"中
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    /** 保存补丁合成状态的SharedPreferences */
    private static final String PATCH_PREFS = "HadPatchFile";

    private final IBinder binder = new UpdateServiceStub() {

        @Override
        public void stopService() {
            stopSelf();
        }

        @Override
        public int getPatchStatus(String prefsName, String url) {
            // Returns -4 when nothing is stored for the URL; with the same preferences name
            // PatchCallback writes to, other values are patchApk's 1 or -1.
            return getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(url, -4);
        }

        @Override
        public void prepareDownload() {
            getDownloadDir().mkdirs();
        }

        @Override
        public void startDownload(final String url) {
            // Downloading and patching block on network and disk, so each call gets a new thread
            // and returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadAndPatch(url);
                }
            }).start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** 补丁下载目录 */
    File getDownloadDir() {
        return new File(getFilesDir(), "patch");
    }

    /**
     * 下载补丁(阻塞)，完成后由PatchCallback合成
     */
    void downloadAndPatch(String url) {
        try {
            PatchCallback callback = new PatchCallback();
            // The callback needs the downloader for its file path and URL, so it is attached after
            // construction; the constructor's HEAD request can throw, landing in the catch below
            // with no status recorded.
            callback.downloader = new ApkDownloader(this, url, getDownloadDir(), callback);
            callback.downloader.startDownload();
        } catch (Exception e) {
            Log.e(TAG, "download " + url + " failed", e);
        }
    }

    /**
     * 下载完成后合成新版本apk(成功时ApkPathHelper保存其路径，下次检测时提示安装)并保存状态
     */
    private final class PatchCallback implements DownloadCallback {

        ApkDownloader downloader;

        @Override
        public void onDownloadProgress(int downloadSize, int totalSize) {
            // 后台下载，不显示进度
        }

        @Override
        public void onError(int errCode, String message) {
            // A failed download stores no status, so getPatchStatus keeps returning -4, or the
            // earlier result, for this URL.
            Log.e(TAG, "download error " + errCode + ": " + message);
        }

        @Override
        public void onSuccess() {
            String newApk = ApkPathHelper.getNewApkPath(UpdateService.this);
            int status = ApkPathHelper.patchApk(UpdateService.this, newApk, downloader.getFile().getAbsolutePath());
            // Stores patchApk's 1 or -1 under the download URL; commit writes synchronously, on
            // the download thread.
            getSharedPreferences(PATCH_PREFS, Context.MODE_PRIVATE).edit().putInt(downloader.getUrl(), status)
                    .commit();
        }
    }
}
