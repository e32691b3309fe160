/*
 * Singleton around the Bluetooth adapter, and init must run before anything else. startScan clears
 * the shared DeviceRegistry, makes the given filter current, arms a timeout and starts a platform
 * scan with no filters. Each result that passes the current filter is stored by address. stopScan,
 * called by the caller or by the timeout, clears the filter, stops the scanner and reports the
 * registry to the filter's listener. connect opens GATT with whatever callback was set last and
 * keeps the BluetoothGatt per address until disconnect.
 */
package com.iqiyi.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.iqiyi.ble.api.BleContext;
import com.iqiyi.ble.callback.ScanFilterBuilder;
import com.iqiyi.ble.device.BleDevice;
import com.iqiyi.ble.device.DeviceRegistry;
import com.iqiyi.ble.device.data.AdvertisementData;
import com.iqiyi.ble.device.data.ManufacturerData;

import java.util.HashMap;
import java.util.Map;

/**
 * The one way to the Bluetooth adapter: scans for the advertisers a ScanFilterBuilder asks for
 * (for SCAN_PERIOD, or until stopScan), keeps what it finds in a DeviceRegistry, and opens and
 * closes GATT connections with the GATT callback set last (a PacketMap).
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /**
     * Milliseconds for postDelayed, so a scan left running ends after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    private static BleManager instance = null;

    private Context context;
    private int scanMode;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private final DeviceRegistry deviceRegistry = new DeviceRegistry();
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Empty default that ignores every GATT event until setGattCallback replaces it.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    };
    /**
     * Filter of the running scan, or null when none runs. Both the result callback and stopScan
     * check it.
     */
    private ScanFilterBuilder scanning = null;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after stopScan find scanning null and are dropped. Name and RSSI
            // are filtered here because the platform scan is started without filters.
            if (scanning == null || !scanning.matches(result.getDevice().getName(), result.getRssi())) {
                return;
            }
            SparseArray<ManufacturerData> manufacturerData = new SparseArray<>();
            // Copies each manufacturer-specific entry, keyed by its manufacturer id, into a
            // ManufacturerData. A missing scan record gives an empty array.
            SparseArray<byte[]> specific = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData();
            for (int i = 0; specific != null && i < specific.size(); i++) {
                manufacturerData.put(specific.keyAt(i), new ManufacturerData(specific.valueAt(i)));
            }
            Log.i(TAG, "found " + result.getDevice().getAddress() + " rssi=" + result.getRssi());
            // Keyed by address, so later advertisements from one device replace its entry with the
            // latest data.
            deviceRegistry.getDevices().put(result.getDevice().getAddress(),
                    new BleDevice(result.getDevice(), new AdvertisementData(manufacturerData)));
        }
    };

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper and passes the current filter, which stopScan ignores once
            // it is null.
            stopScan(scanning);
        }
    };

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * @param scanMode the ScanSettings scan mode of the scans
     */
    public void init(Context context, int scanMode) {
        this.context = context.getApplicationContext();
        this.scanMode = scanMode;
        this.handler = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null when no BluetoothManager is available.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * @param on 1 turns Bluetooth on, 0 off
     */
    public void enable(int on) {
        // Any non-zero value turns Bluetooth on.
        if (on != 0) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.disable();
        }
    }

    public void startScan(ScanFilterBuilder builder) {
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        // With no LE scanner (Bluetooth off, for example) the builder fails at once, and the
        // registry and any running scan are left as they are.
        if (scanner == null) {
            builder.getScanListener().onScanFailure();
            return;
        }
        // The registry is one object reused across scans, so this also empties a registry already
        // handed to an earlier listener.
        deviceRegistry.clear();
        scanning = builder;
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(scanMode).build(), scanCallback);
    }

    /**
     * Ends the builder's scan, if it is the one running, and tells its listener what was found.
     */
    public void stopScan(ScanFilterBuilder builder) {
        // Only the running scan's own filter can stop it. A null or stale builder is ignored, so a
        // second call does nothing.
        if (builder == null || scanning != builder) {
            return;
        }
        // Cleared first, so results still in flight are dropped.
        scanning = null;
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // An empty registry counts as failure. For example, a filter with RSSI floor -60 that
        // heard only devices at -80 reports onScanFailure.
        if (deviceRegistry.getDevices().isEmpty()) {
            builder.getScanListener().onScanFailure();
        } else {
            builder.getScanListener().onScanSuccess(deviceRegistry);
        }
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        this.gattCallback = callback;
    }

    public void connect(BleDevice device, BleContext bleContext) {
        // Uses the callback set at this moment, so a PacketMap must exist before connect.
        // autoConnect false asks for a direct connection.
        gatts.put(device.getAddress(), device.getDevice().connectGatt(context, false, gattCallback));
    }

    public void disconnect(BleDevice device) {
        BluetoothGatt gatt = gatts.remove(device.getAddress());
        if (gatt != null) {
            // The entry was removed first, so a second disconnect for the same device does
            // nothing.
            gatt.disconnect();
            gatt.close();
        }
    }
}
