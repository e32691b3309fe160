package com.iqiyi.ble.api;

/**
 * Listens to a BLE connection's events.
 */
public interface BleEventListener {
}
