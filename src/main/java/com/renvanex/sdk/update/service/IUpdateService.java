package com.renvanex.sdk.update.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 更新服务的接口，由UpdateService经UpdateServiceStub提供
 */
public interface IUpdateService extends IInterface {

    /**
     * 通知服务可以停止了
     */
    void stopService() throws RemoteException;

    /**
     * 查询补丁合成状态
     *
     * @param prefsName 保存状态的SharedPreferences名
     * @param url       补丁的下载URL
     * @return 1为合成成功，-4为还没有合成过，其他为失败
     */
    int getPatchStatus(String prefsName, String url) throws RemoteException;

    /**
     * 准备下载：建好下载目录
     */
    void prepareDownload() throws RemoteException;

    /**
     * 在后台下载补丁并合成新版本apk
     *
     * @param url 补丁的下载URL
     */
    void startDownload(String url) throws RemoteException;
}
