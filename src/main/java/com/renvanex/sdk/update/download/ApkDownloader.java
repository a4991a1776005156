/*
 * Downloads one URL into a directory, resuming from any part of the file already there. The
 * constructor derives the target file from the URL's last path segment, takes the existing file's
 * length as completedSize, and asks the server for the total size with a HEAD request.
 * startDownload then requests the remaining byte range, appends it, and reports progress, failure
 * or success through the callback. Both calls block on the network.
 */
package com.renvanex.sdk.update.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载文件：目录下已有的部分文件从其末尾继续下载(HTTP Range)
 */
public final class ApkDownloader {

    private static final String TAG = "ApkDownloader";
    private static final int TIMEOUT = 30 * 1000;

    /** 下载的URL */
    private final String url;
    /** 下载到的文件，以URL的最后一段为文件名 */
    private final File file;
    /** 进度监听 */
    private final DownloadCallback callback;
    /** 文件总大小 */
    private final int totalSize;
    /** 已下载的大小 */
    private int completedSize;

    /**
     * 构造时向服务器询问文件总大小(网络请求，需在后台线程调用)
     *
     * @param context  上下文
     * @param url      下载的URL
     * @param dir      下载存储的目录
     * @param callback 进度监听
     */
    public ApkDownloader(Context context, String url, File dir, DownloadCallback callback) throws IOException {
        this.url = url;
        this.callback = callback;
        // For example ".../v2/patch.bin" gives "patch.bin" in dir; a URL without a slash uses the
        // whole string, since lastIndexOf returns -1.
        this.file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        // A leftover file from an earlier run counts as already downloaded, and its length becomes
        // the resume point.
        this.completedSize = this.file.exists() ? (int) this.file.length() : 0;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HEAD " + url + " answered " + conn.getResponseCode());
            }
            // When the server sends no length this is -1, so a completed download never matches it
            // and startDownload ends with the size-mismatch error.
            this.totalSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getCompletedSize() {
        return completedSize;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 下载(阻塞，需在后台线程调用)，从已下载的大小处续传，结果交给回调
     */
    public void startDownload() {
        // A file already at full size, e.g. 10240 of 10240 bytes, reports success without a
        // request.
        if (completedSize == totalSize) {
            callback.onSuccess();
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Asks only for the missing bytes, e.g. "bytes=4096-" when 4096 bytes are on disk; a
            // 206 answer means the range was honoured.
            conn.setRequestProperty("Range", "bytes=" + completedSize + "-");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持续传，从头下载
                completedSize = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                callback.onError(code, "download " + url + " answered " + code);
                return;
            }
            in = conn.getInputStream();
            // Appends when resuming; when completedSize is 0, either a fresh file or a server that
            // ignored the range, the file is truncated and rewritten.
            out = new FileOutputStream(file, completedSize > 0);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                completedSize += n;
                // Progress includes the bytes already on disk, so after resuming at 4096 the first
                // 8192-byte read reports 12288.
                callback.onDownloadProgress(completedSize, totalSize);
            }
            out.close();
            // Clearing out after closing keeps the finally block from closing it a second time.
            out = null;
            // A stream ending early, e.g. at 6000 of 10000 bytes, is an error, but the partial
            // file is kept, so the next attempt resumes from 6000.
            if (completedSize != totalSize) {
                callback.onError(-1, "download " + url + " ended at " + completedSize + " of " + totalSize);
                return;
            }
            callback.onSuccess();
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed", e);
            callback.onError(-1, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
