/*
 * Wraps the BleManager singleton so a MediaControlPoint can scan for, connect to and disconnect
 * BLE devices. initBluetooth must run first, because it initialises the manager with the stored
 * context and fetches the adapter. startScan configures one shared ScanFilterBuilder, and its
 * listener reports both success and failure back through controlPoint.onBleScanFinish. stopScan
 * passes that same builder instance back to the manager, and connect hands over a BleContext that
 * overrides nothing.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.iqiyi.ble.BleManager;
import com.iqiyi.ble.api.BleContext;
import com.iqiyi.ble.api.BleEventListener;
import com.iqiyi.ble.callback.BleScanListener;
import com.iqiyi.ble.callback.ScanFilterBuilder;
import com.iqiyi.ble.device.BleDevice;
import com.iqiyi.ble.device.DeviceRegistry;

/**
 * 用于连接蓝牙设备
 */
public class BleControllerClient {
    /**
     * The one filter builder and listener used for both starting and stopping scans. Both outcomes
     * end in onBleScanFinish, so the control point learns the scan is over whether or not a device
     * was found.
     */
    private ScanFilterBuilder scanner = new ScanFilterBuilder(new BleScanListener() {
        @Override
        public void onScanSuccess(DeviceRegistry deviceRegistry) {
            Log.i("BleControllerClient", "onScanFinish: " + deviceRegistry);
            controlPoint.onBleScanFinish();
        }

        @Override
        public void onScanFailure() {
            Log.i("BleControllerClient", "onScanTimeout: No BLE device found!");
            controlPoint.onBleScanFinish();
        }
    });


    private BleContext connectCallback = new BleContext() {

    };

    private BleEventListener stateCallback = new BleEventListener() {

    };

    private MediaControlPoint controlPoint;

    private BluetoothAdapter bluetoothAdapter = null;
    private Context mContext;

    /**
     * 构造函数
     */
    public BleControllerClient(MediaControlPoint controlPoint, Context context) {
        this.mContext = context;
        this.controlPoint = controlPoint;
    }

    public void startScan() {
        Log.i("BleControllerClient", "startScan...");
        // Mutates the shared builder before each scan: an RSSI threshold of -127 and a device-name
        // pattern of "DSG.*".
        BleManager.getInstance().startScan(scanner.setRssi(-127).setDeviceName("DSG.*"));
    }

    public void stopScan() {
        Log.i("BleControllerClient", "stopScan...");
        // Passes the same builder object that startScan configured.
        BleManager.getInstance().stopScan(scanner);
    }

    public void connect(BleDevice device) {
        Log.i("BleControllerClient", "connect..." + device.getAddress());
        BleManager.getInstance().connect(device, connectCallback);
    }

    public void disconnect(BleDevice device) {
        Log.i("BleControllerClient", "disconnect..." + device.getAddress());
        BleManager.getInstance().disconnect(device);
    }

    /**
     * Returns false, without trying to switch the radio on, when no adapter exists or the adapter
     * is disabled; enableBluetooth is the separate call for that.
     */
    public boolean initBluetooth() {
        BleManager.getInstance().init(mContext, 1);
        bluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Log.e("BleControllerClient", "[Error] Fail to init bluetooth!!!");
            return false;
        }
        return true;
    }

    public boolean enableBluetooth() {
        BleManager.getInstance().enable(1);
        return true;
    }

    /**
     * Reads the adapter from the manager on each call instead of using the field that
     * initBluetooth cached.
     */
    public String getBluetoothAddress() {
        return BleManager.getInstance().getBluetoothAdapter().getAddress();
    }
}
