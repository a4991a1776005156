/*
 * Runs one in-process APK download and its progress UI. The constructor registers a connectivity
 * receiver and starts DownloadTask on a new thread. That task builds the ApkDownloader, stores its
 * completed size in startOffset and posts what 14 to the handler it was given. showProgressDialog
 * then opens a horizontal progress dialog and starts StartDownloadTask, and the downloader reports
 * through DownloadProgressListener to a DownloadHandler on the main looper. The package-private
 * fields are the state these helper classes share. showProgressDialog belongs after the 14
 * message, because StartDownloadTask does nothing while downloader is still null.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.renvanex.sdk.update.download.ApkDownloader;
import com.renvanex.sdk.update.download.DownloadCallback;

import java.io.File;

/**
 * 下载控制类
 */
public final class DownloadController {

    /** 上下文 */
    Context context = null;
    /** 下载apk文件 */
    ApkDownloader downloader = null;
    /** 开始的偏移量 */
    int startOffset = 0;
    /** 进度条对话框 */
    ProgressDialog progressDialog = null;
    /** 统计及更新监听回调 */
    UpdateListener listener = null;
    AlertDialog alertDialog = null;
    /**
     * Version string handed unchanged to listener.onPatchApkStatus when DownloadHandler reports
     * patch results.
     */
    String version = null;
    /** 注册网络状态变化广播 */
    BroadcastReceiver receiver = new NetworkChangeReceiver(this);

    /**
     * 用来和主线程交换数据
     */
    Handler handler = new DownloadHandler(this, Looper.getMainLooper());

    /**
     * 下载文件进度监听
     */
    DownloadCallback downloadCallback = new DownloadProgressListener(this);

    /**
     * 构造方法
     *
     * @param context         上下文
     * @param url             下载的URL
     * @param version         下载文件对应的客户端版本号
     * @param dir             下载存储的目录
     * @param dialogHandler   消息处理器
     * @param updateListener  统计及回调监听器
     */
    public DownloadController(Context context, String url, String version, File dir, Handler dialogHandler,
                              UpdateListener updateListener) {
        this.context = context;
        this.listener = updateListener;
        this.version = version;

        //这里注册网络变化的监听
        IntentFilter filter = new IntentFilter();
        // Connectivity changes go to NetworkChangeReceiver; DownloadHandler unregisters it and
        // clears the field once what 10 (download finished) arrives.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this.receiver, filter);

        // The downloader is built on a new thread, so the constructor returns before downloader
        // and startOffset are set.
        new Thread(new DownloadTask(this, url, dir, dialogHandler)).start();
    }

    /**
     * 获取需要下载的字节数（总大小减去已下载的偏移量）
     *
     * @return 下载器未创建时为-1
     */
    public final int getDownloadedSize() {
        // Gives the bytes left after the resume offset: with a total of 5,000,000 and a
        // startOffset of 1,000,000 it returns 4,000,000. When the total is not larger than the
        // offset it returns 1, and before DownloadTask has created the downloader it returns -1.
        return this.downloader == null ? -1 : this.downloader.getTotalSize() > this.startOffset ? this.downloader.getTotalSize()
                - this.startOffset : 1;
    }

    /**
     * 显示进度条对话框
     */
    public final void showProgressDialog() {
        String message = null;
        if (getDownloadedSize() >= 1024 * 1024) {
            message = String.format("%.2fM/%.2fM", 1.0 * getDownloadedSize() / (1024.0 * 1024),
                    1.0 * getDownloadedSize() / (1024.0 * 1024));
        } else if (getDownloadedSize() >= 1024) {
            message = String.format("%.2fK/%.2fK", 1.0 * getDownloadedSize() / 1024, 1.0 * getDownloadedSize() / 1024);
        } else {
            message = String.format("%dB/%dB", getDownloadedSize(), getDownloadedSize());
        }
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setProgress(100);
        this.progressDialog.setMessage(message);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.progressDialog.setProgress(100);
        this.progressDialog.setMessage(message);
        // The download starts only after the dialog exists, so what 12 progress messages find
        // progressDialog set.
        new Thread(new StartDownloadTask(this)).start();
    }

}
