/*
 * Keeps UpdateUtils.updateService in step with the bound remote service: it is set from the binder
 * on connect and cleared on disconnect, so UpdateHandler checks it for null before each remote
 * call.
 */
package com.renvanex.sdk.update.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.renvanex.sdk.update.service.UpdateServiceStub;

/**
 * 开启远程服务的连接
 */
final class UpdateServiceConnection implements ServiceConnection {

    final UpdateUtils owner;

    UpdateServiceConnection(UpdateUtils owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("UpdateUtils", "服务连接成功：" + name.getClassName());
        this.owner.updateService = UpdateServiceStub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.i("UpdateUtils", "服务终止：" + name.getClassName());
        this.owner.updateService = null;
    }

}
