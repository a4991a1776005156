/*
 * Background setup for a DownloadController: it builds the ApkDownloader for the URL and
 * directory, stores its completed size as the resume offset, then posts what 14 to the handler
 * passed in. Any exception is reported through the controller's callback as error -1, which
 * becomes a what 11 message.
 */
package com.renvanex.sdk.update.utils;

import android.os.Handler;
import android.os.Message;

import com.renvanex.sdk.update.download.ApkDownloader;

import java.io.File;

/**
 * 下载文件的Task
 */
final class DownloadTask implements Runnable {

    /** 上下文对象 */
    final DownloadController owner;
    /** 下载的URL */
    private final String url;
    /** 文件下载目录 */
    private final File dir;
    /** 消息处理器 */
    private final Handler handler;

    DownloadTask(DownloadController owner, String url, File dir, Handler handler) {
        this.owner = owner;
        this.url = url;
        this.dir = dir;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            this.owner.downloader = new ApkDownloader(this.owner.context, this.url, this.dir,
                    this.owner.downloadCallback);
            if (this.owner.downloader != null) {
                // Set before what 14 is posted, so getDownloadedSize has a value when that message
                // is handled.
                this.owner.startOffset = this.owner.downloader.getCompletedSize();
                Message msg = new Message();
                msg.what = 14;
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            this.owner.downloadCallback.onError(-1, e.toString());
        }
    }

}
