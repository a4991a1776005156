/*
 * Entry point for update checks. init builds the check URL from area, game, channel and the
 * installed version name, saves it, starts ActionReceiverService and UpdateService, and binds to
 * the latter. checkUpdate runs UpdateInfoFetcher on a new thread. parseUpdateResultInfo turns an
 * update response into what 0 or what 1 for UpdateHandler on the main looper. The remote service
 * is reached through updateService, set by UpdateServiceConnection, and onDestroy unbinds only if
 * init's bind succeeded.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvanex.sdk.update.apkpath.ApkPathHelper;
import com.renvanex.sdk.update.service.ActionReceiverService;
import com.renvanex.sdk.update.service.IUpdateService;
import com.renvanex.sdk.update.service.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增量更新管理类
 */

public class UpdateUtils {

    Context context = null;
    /** 下载管理类 */
    DownloadController downloadController = null;
    /** 远程服务 */
    IUpdateService updateService = null;
    /** 检测升级url */
    String checkUrl = "";
    /** 升级事件监听 */
    UpdateListener listener = null;
    /** 是否已绑定远程服务 */
    boolean bound = false;

    /**
     * 自定义的handler，处理后台线程传递过来的数据
     */
    Handler handler = new UpdateHandler(this, Looper.getMainLooper());

    /**
     * 开启远程服务的连接
     */
    private ServiceConnection serviceConnection = new UpdateServiceConnection(this);

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param listener 升级事件监听
     */
    public UpdateUtils(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 直接发起版本更新检测请求
     */
    public void checkUpdate() {
        new Thread(new UpdateInfoFetcher(this)).start();
    }

    /**
     * 初始化请求udpate 信息的URL地址
     *
     * @param areaID   区域标识
     * @param gameID   游戏单独标识
     * @param orgid    渠道标识
     * @param checkEnv 请求环境 1为测试环境，其他为线上环境
     */
    public void init(int areaID, int gameID, int orgid, int checkEnv) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            // If the package lookup fails, versionName stays empty and the URL carries an empty
            // version.
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only 1 selects the test environment; every other value, including 0, selects online.
        if (checkEnv == 1) {
            checkUrl = String
                    .format("https://update.example/needApkDiffUpdate?areaid=%d&gameid=%d&channel=%d&version=%s&env=%s",
                            areaID, gameID, orgid, Uri.encode(versionName), "test");
        } else {
            checkUrl = String
                    .format("https://update.example/needApkDiffUpdate?areaid=%d&gameid=%d&channel=%d&version=%s&env=%s",
                            areaID, gameID, orgid, Uri.encode(versionName), "online");
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("checkURLInfo", Context.MODE_PRIVATE).edit();
        // Keyed by version name, so each installed version keeps its own check URL.
        editor.putString(versionName, checkUrl);
        editor.commit();

        Intent commandService = new Intent(context, ActionReceiverService.class);
        context.startService(commandService);

        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("checkURL", checkUrl);
        context.startService(intent);
        // The same intent, carrying checkURL, both starts UpdateService and binds to it; bound
        // records whether binding succeeded for onDestroy.
        bound = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解析检测升级接口的返回：{"needUpdate":0}为没有新版本，不发消息；
     * {"needUpdate":1,"updateType":0或1,"version":"...","downloadURL":"..."}交给UpdateHandler，
     * updateType 0为一般更新，1为强制更新
     *
     * @param result 接口返回的内容
     */
    void parseUpdateResultInfo(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // optInt gives 0 when needUpdate is missing, so a missing field means no update; the
        // fields read with getInt and getString throw JSONException if absent.
        if (json.optInt("needUpdate") != 1) {
            return;
        }
        Message msg = new Message();
        // Any updateType other than 1, such as 2, is treated as a general update.
        msg.what = json.getInt("updateType") == 1 ? 1 : 0;
        msg.getData().putString("downloadURL", json.getString("downloadURL"));
        msg.getData().putString("version", json.getString("version"));
        handler.sendMessage(msg);
    }

    /**
     * 安装apk文件，强制更新(installCode为1)时安装提示框再次弹出，直到新版本装好
     *
     * @param apkPath     apk文件路径
     * @param installCode 0为一般更新，1为强制更新
     */
    void installApk(String apkPath, int installCode) {
        ApkPathHelper.installApk(context, apkPath);
        if (installCode == 1) {
            new AlertDialog.Builder(context)
                    .setMessage("您的游戏版本过低！我们已经为您准备好了安装包，全新功能等你体验！")
                    .setCancelable(false)
                    .setPositiveButton("安装", new ApkInstallClickListener(this, apkPath, installCode))
                    .show();
        }
    }

    /**
     * 销毁方法
     */
    public void onDestroy() {
        // Unbinding only when bound avoids calling unbindService for a connection that was never
        // bound, which would throw IllegalArgumentException.
        if (serviceConnection != null && bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

}
