/*
 * Reacts to connectivity broadcasts during a download. When no active network is connected, it
 * shows a dialog that cannot be dismissed and whose button is handled by OpenSettingsListener. The
 * dialog is stored on the DownloadController, so later broadcasts reuse it.
 */
package com.renvanex.sdk.update.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 下载过程中的网络变化广播接收器：网络断开时弹出提示框，引导用户打开系统设置
 */
final class NetworkChangeReceiver extends BroadcastReceiver {

    /** 下载控制器 */
    final DownloadController owner;

    NetworkChangeReceiver(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null active network counts as disconnected, the same as one that is present but not
        // connected. Only a connected network returns early.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return;
        }
        // The dialog is built lazily with the controller's context rather than the broadcast's
        // context. It is kept on the controller, so repeated broadcasts share one dialog.
        if (this.owner.alertDialog == null) {
            this.owner.alertDialog = new AlertDialog.Builder(this.owner.context)
                    .setMessage("网络连接已断开,请检查网络设置")
                    .setCancelable(false)
                    .setPositiveButton("设置", new OpenSettingsListener(this.owner))
                    .create();
        }
        // If the network drops again while the dialog is open, this check stops show from being
        // called a second time.
        if (!this.owner.alertDialog.isShowing()) {
            this.owner.alertDialog.show();
        }
    }

}
