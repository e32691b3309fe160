package com.iqiyi.hcim.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's Android service, which HCSDK starts; it keeps the connection's receiving side.
 */
public class IMService extends Service {

    private static final IMBinder IM_BINDER = new IMBinder();

    public static IMBinder getImBinder() {
        return IM_BINDER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return IM_BINDER;
    }
}
