package com.iqiyi.ble.callback;

import java.util.regex.Pattern;

/**
 * What a scan looks for (an RSSI floor and a device name pattern) and who hears its end; handed to
 * BleManager.startScan.
 */
public class ScanFilterBuilder {

    private final BleScanListener scanListener;
    /**
     * -127 dBm is the lowest RSSI, so every advertiser passes until setRssi raises the floor.
     */
    private int rssi = -127;
    private Pattern deviceName = null;

    public ScanFilterBuilder(BleScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public ScanFilterBuilder setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public ScanFilterBuilder setDeviceName(String regex) {
        this.deviceName = Pattern.compile(regex);
        return this;
    }

    /**
     * Whether an advertiser of this name, heard at this RSSI, is one the scan looks for.
     */
    public boolean matches(String name, int rssi) {
        // The pattern must match the whole name: "TV.*" accepts "TV-01" but not "MyTV". An unnamed
        // advertiser passes only when no pattern is set.
        return rssi >= this.rssi && (deviceName == null || (name != null && deviceName.matcher(name).matches()));
    }

    public BleScanListener getScanListener() {
        return scanListener;
    }
}
