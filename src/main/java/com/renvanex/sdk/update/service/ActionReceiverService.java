/*
 * A started service with no behaviour of its own; binding to it returns no binder.
 */
package com.renvanex.sdk.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 命令服务，由UpdateUtils.init启动；不提供绑定
 */
public class ActionReceiverService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
