/*
 * Holds BleDevice entries in a String-keyed HashMap that getDevices returns as is, so callers
 * change this map directly.
 */
package com.iqiyi.ble.device;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegistry {
    private final Map<String, BleDevice> devices;

    public DeviceRegistry() {
        devices = new HashMap<>();
    }

    public void clear() {
        devices.clear();
    }

    public Map<String, BleDevice> getDevices() { return devices; }
}
