/*
 * Binder base for IUpdateService whose callers live in the same process. The constructor stores
 * this object under DESCRIPTOR, asInterface finds it again through queryLocalInterface, and
 * asBinder returns the stub itself.
 */
package com.renvanex.sdk.update.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * IUpdateService的Binder：UpdateService与调用方在同一进程(清单中没有另设进程)，
 * 所以asInterface直接取回本地接口
 */
public abstract class UpdateServiceStub extends Binder implements IUpdateService {

    /**
     * The one key used by both attachInterface and queryLocalInterface, so the two must keep this
     * same string.
     */
    private static final String DESCRIPTOR = "com.renvanex.sdk.update.service.IUpdateService";

    public UpdateServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * @param binder 服务onBind返回的Binder
     * @return 服务的接口，binder不是本进程的IUpdateService时为null
     */
    public static IUpdateService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // queryLocalInterface finds only an object attached in this process, so a binder from
        // another process gives null here.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IUpdateService) {
            return (IUpdateService) local;
        }
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
