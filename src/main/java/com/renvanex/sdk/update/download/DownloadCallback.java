package com.renvanex.sdk.update.download;

/**
 * 下载文件进度监听
 */
public interface DownloadCallback {

    /**
     * 下载进度
     *
     * @param downloadSize 已下载的字节数(含续传前已有的部分)
     * @param totalSize    文件总大小
     */
    void onDownloadProgress(int downloadSize, int totalSize);

    /**
     * 下载失败
     *
     * @param errCode 错误码：HTTP状态码，读写失败为-1
     * @param message 错误信息
     */
    void onError(int errCode, String message);

    /**
     * 下载完成
     */
    void onSuccess();
}
