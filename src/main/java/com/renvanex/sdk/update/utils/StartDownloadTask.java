/*
 * Starts the ApkDownloader on a worker thread if it exists; exceptions are reported as error -1
 * through the controller's callback.
 */
package com.renvanex.sdk.update.utils;

/**
 * 开始下载的Task
 */
final class StartDownloadTask implements Runnable {

    /** 上下文对象 */
    final DownloadController owner;

    StartDownloadTask(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (this.owner.downloader != null) {
                this.owner.downloader.startDownload();
            }
        } catch (Exception e) {
            this.owner.downloadCallback.onError(-1, e.toString());
        }
    }

}
