package com.iqiyi.ble.callback;

import com.iqiyi.ble.device.DeviceRegistry;

/**
 * Hears how a scan ended: with the devices found, or with none.
 */
public interface BleScanListener {
    void onScanSuccess(DeviceRegistry deviceRegistry);

    /**
     * This also runs when no LE scanner was available to start the scan.
     */
    void onScanFailure();
}
