/*
 * Passes outgoing bytes to an inner PacketMap subclass built with fixed service and write UUIDs.
 * writeToDevice passes a target address along with the bytes, and writeBytes passes only the
 * bytes.
 */
package com.iqiyi.ble.gatt;

import com.iqiyi.ble.data.PacketMap;

import java.util.UUID;

public class BleGattClient extends BleServiceBase {

    private static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    private GattCallback gattCallback = new GattCallback();

    private class GattCallback extends PacketMap {
        GattCallback() {
            super(serviceUuid, writeUuid);
        }
    }

    public void writeToDevice(String address, byte[] bytes) { gattCallback.putPacket(address, bytes); }

    public void writeBytes(byte[] bytes) {
        gattCallback.addPacket(bytes);
    }

}
