package com.iqiyi.hcim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCPing;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.BroadcastUtils;
import com.iqiyi.hcim.utils.L;

/**
 * The SDK's Android service, which HCSDK starts. It joins the connection's receiving side: it
 * takes the connector's socket events (a socket closed on error moves ConnState) and the data of
 * other businesses, which it broadcasts, and it starts the ping task. Started without an init in
 * this process, it reads the stored config first.
 */
public class IMService extends Service implements Connector.ConnectorCallback, Connector.DataListener {

    /**
     * The binder is static, so every bind in the process gets the same one, and a callback set on
     * it outlives service instances.
     */
    private static final IMBinder IM_BINDER = new IMBinder();

    public static IMBinder getImBinder() {
        return IM_BINDER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A process started through the service has had no init, so the stored config is loaded
        // before the connector is wired and pings start.
        if (!HCSDK.INSTANCE.hasInit()) {
            HCSDK.INSTANCE.fillStoreConfig(this);
        }
        // This service takes over the connector's callbacks; the last IMService created receives
        // them.
        Connector.INSTANCE.setConnectorCallback(this);
        Connector.INSTANCE.setDataListener(this);
        HCPing.INSTANCE.startPingTask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return IM_BINDER;
    }

    @Override
    public void onSocketConnected() {
        L.d("IMService onSocketConnected");
    }

    @Override
    public void onSocketClosedOnError(Throwable e) {
        L.d("IMService onSocketClosedOnError: " + e);
        // Only a close on error moves ConnState; a plain close and a connect are only logged.
        ConnState.INSTANCE.onSocketClosedOnError();
    }

    @Override
    public void onSocketClosed() {
        L.d("IMService onSocketClosed");
    }

    @Override
    public void onDataReceived(int biz, byte[] body) {
        Bundle extra = new Bundle();
        extra.putInt("biz", biz);
        extra.putByteArray("body", body);
        // Receivers listen for this action and read the extras "biz" and "body".
        BroadcastUtils.send(this, extra, "com.iqiyi.hcim.data.receive");
    }
}
