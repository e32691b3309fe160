/*
 * Background Android service that, once created, runs a UDPHelper on its own thread and logs every
 * message the helper passes to its observers. The helper and its thread are made in onCreate and
 * stopped together in onDestroy.
 */
package com.talmefen.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.talmefen.player.util.UDPHelper;

import java.util.Observable;
import java.util.Observer;

public class UDPMsgReceiveService extends Service implements Observer {

        private UDPHelper udphelper;
        private Context mContext = null;
        private Thread tReceived;

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not offered, so the service can only be started.
            return null;
        }

        @Override
        public void onCreate() {

            mContext = getApplicationContext();
            WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            udphelper = new UDPHelper(wfm);
            // The observer is registered before the thread starts, so even the first notification
            // from the running helper reaches update.
            udphelper.addObserver(this);
            tReceived = new Thread(udphelper);
            tReceived.start();



            super.onCreate();
        }

        @Override
        public void update(Observable observable, Object msg) {
            Log.i("UDPMsgReceiveService", "received: " + msg);
        }

        @Override
        public void onDestroy() {
            // The thread is interrupted first and the helper is then told to stop; both fields are
            // set only by onCreate, which must have run.
            tReceived.interrupt();
            udphelper.stop();

            super.onDestroy();
        }
}
