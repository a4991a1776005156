/*
 * Builds an updated APK by applying a bsdiff patch to the installed APK, remembers the result's
 * path in private preferences, and starts the system installer for it. patchApk reads the
 * installed APK and the patch fully into memory and writes the result to the path the caller
 * gives, normally getNewApkPath. The path is stored for getSavedApkPath only after a successful
 * patch. On failure both the partial output and the patch file are removed.
 */
package com.renvanex.sdk.update.apkpath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * 新版本apk的路径、合成与安装
 */
public final class ApkPathHelper {

    private static final String TAG = "ApkPathHelper";
    /** 保存apk路径的SharedPreferences */
    private static final String PREFS_NAME = "ApkPath";
    private static final String KEY_APK_PATH = "apkPath";

    private ApkPathHelper() {
    }

    /**
     * 保存已合成的新版本apk路径
     */
    public static void saveApkPath(Context context, String apkPath) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_APK_PATH, apkPath).commit();
    }

    /**
     * @return 保存的新版本apk路径，没有时为null
     */
    public static String getSavedApkPath(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_APK_PATH, null);
    }

    /**
     * @return 合成的新版本apk存放的路径
     */
    public static String getNewApkPath(Context context) {
        // The result lives in the app's private files directory, so each new patch overwrites the
        // previous update.apk.
        return new File(context.getFilesDir(), "update.apk").getAbsolutePath();
    }

    /**
     * 发起安装apk的Intent
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer reads the APK through a plain file URI, which is why patchApk makes the
        // result readable to all.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Required when the context is not an activity, since starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用bsdiff补丁把已安装的apk合成为新版本apk并保存其路径，补丁无法应用时删掉它，下次重新下载
     *
     * @param context   上下文
     * @param newApk    合成的新apk路径
     * @param patchPath 补丁文件路径
     * @return 1为合成成功，-1为合成失败
     */
    public static int patchApk(Context context, String newApk, String patchPath) {
        File newFile = new File(newApk);
        try {
            // sourceDir is the currently installed APK, the base the patch is applied to.
            byte[] oldBytes = readFile(new File(context.getApplicationInfo().sourceDir));
            byte[] patchBytes = readFile(new File(patchPath));
            OutputStream out = new FileOutputStream(newFile);
            try {
                Patch.patch(oldBytes, patchBytes, out);
            } finally {
                out.close();
            }
            // 安装程序需要能读取私有目录下的apk
            newFile.setReadable(true, false);
            // Reached only after the patch was written in full, so a failed attempt leaves any
            // earlier saved path unchanged.
            saveApkPath(context, newApk);
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "patchApk failed", e);
            newFile.delete();
            new File(patchPath).delete();
            return -1;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is buffered at once, and the int cast limits it to under 2 GB.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                // read may return fewer bytes than asked, so the loop continues until the array is
                // full; an early end of stream throws instead of returning a short array.
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    throw new IOException("unexpected end of " + file);
                }
                offset += n;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
