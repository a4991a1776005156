package com.renvanex.sdk.update.utils;

import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * 提示框的点击监听器
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final UpdateUtils updateUtils;

    DismissClickListener(UpdateUtils updateUtils) {
        this.updateUtils = updateUtils;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 通知服务可以停止了
        if (updateUtils.updateService != null) {
            try {
                updateUtils.updateService.stopService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The download starts, with its progress dialog, on every dismiss click, even if the service stop threw.
        if (updateUtils.downloadController != null) {
            updateUtils.downloadController.showProgressDialog();
        }
    }
}
