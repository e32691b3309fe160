package com.iqiyi.ble.api;

/**
 * What a caller hands to BleManager.connect with a connection.
 */
public interface BleContext {
}
