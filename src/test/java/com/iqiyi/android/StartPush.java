package com.iqiyi.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

import com.iqiyi.android.dlna.sdk.controlpoint.BleControllerClient;
import com.iqiyi.ble.BleTest;
import com.iqiyi.ble.device.BleDevice;
import com.iqiyi.ble.gatt.BleGattClient;
import com.iqiyi.hcim.ImPeer;
import com.iqiyi.hcim.ImSessionTest;
import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The DLNA push service and BLE example under Robolectric. Against the stand-in push gateway
 * (stubs/pushgateway, https on 127.0.0.1:443) and IM server (stubs/imserver), with TV 3001 bound
 * to the phone, PushServiceRemoter starts (signs in, lists the bound TVs, logs in to IM), sends the
 * TV one notice, gets one back and stops. On Robolectric's Bluetooth shadows with one advertised
 * device, BleControllerClient inits, the device is scanned for, connected, written to through
 * BleGattClient and disconnected.
 * Run: mvn -B -q test-compile surefire:test -Dtest=StartPush
 */
@RunWith(HttpClientRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartPush {

    @Test
    public void push() throws Exception {
        // A plain instance, not run by JUnit, so its setUp never runs and the servers are started
        // by hand here.
        PushServiceTest push = new PushServiceTest();
        push.startStandIns();
        // The listing's "added" lines are printed, then cleared so only the notice that comes back
        // is shown.
        push.start();
        System.out.println("started; TVs listed: " + PushServiceTest.events);
        PushServiceTest.events.clear();
        try (ImPeer tv = new ImPeer("3001", "tv-token-1", "SN-TV-1")) {
            push.remoter.IM_SendNotice("3001", "cast", "{\"play\":1}");
            ProtoPackets.QNotice got = tv.next(13).getNotice();
            System.out.println("TV 3001 got a " + got.extTypeName + " notice from " + got.from.user + ": " + got.content);
            String state = "{\"state\":\"playing\"}";
            // Addressed to the phone's IM uid as the gateway assigned it.
            tv.send(tv.notice(PushServiceTest.gateway.uidOf(PushServiceTest.MOBILE), state, "state", state));
            ImSessionTest.await(() -> !PushServiceTest.events.isEmpty());
            System.out.println("the control point's listener got (device: notice) " + PushServiceTest.events);
        }
        // Stopped here and waited offline; tearDown then stops again and closes the servers.
        push.remoter.stop();
        ImSessionTest.await(PushServiceTest.offline());
        System.out.println("stopped: the phone is offline at the IM server");
    }

    @Test
    public void ble() {
        // BleTest used as a helper. bluetoothOn must come first, since advertise uses the adapter
        // it sets.
        BleTest ble = new BleTest();
        ble.bluetoothOn();
        ble.advertise("00:11:22:33:44:01", "DSG-1001", -60);
        BleControllerClient client = new BleControllerClient(PushServiceTest.controlPoint, RuntimeEnvironment.getApplication());
        System.out.println("Bluetooth inited: " + client.initBluetooth());
        // A floor of -127 lets any signal strength through; the only advertiser is the DSG one
        // above.
        BleDevice device = ble.scan(-127).getDevices().values().iterator().next();
        System.out.println("found " + device.getDevice().getName() + " at " + device.getAddress());
        BleGattClient gattClient = new BleGattClient();
        client.connect(device);
        // One GATT object is made per connect; the first is this connection's.
        BluetoothGatt gatt = shadowOf(device.getDevice()).getBluetoothGatts().get(0);
        // Brings up service fff0 with the write characteristic fff2, without which writeBytes has
        // nothing to write to.
        BleTest.connected(gatt, device);
        gattClient.writeBytes(new byte[]{0x51, 0x01, 0x02});
        System.out.println("written to fff2: " + Arrays.toString(shadowOf(gatt).getLatestWrittenBytes()));
        client.disconnect(device);
        System.out.println("disconnected; GATT closed: " + shadowOf(gatt).isClosed());
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closes the servers push() started through PushServiceTest's static fields.
        PushServiceTest.tearDown();
    }
}
