/*
 * Serializes GATT writes. Packets queue per device address, and a device becomes writable only
 * once its services are discovered and its BluetoothGatt is recorded. writeNext sends the head of
 * a queue to the write characteristic of the given service and marks the address busy until
 * onCharacteristicWrite clears the mark and sends the next packet. All state is guarded by this
 * object's monitor, because callers and GATT callbacks share it.
 */
package com.iqiyi.ble.data;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.iqiyi.ble.BleManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * The GATT callback of the connections BleManager opens (a new one makes itself BleManager's):
 * queues packets per device and for the connected one, and writes them one at a time to the write
 * characteristic of a device whose services are discovered.
 */
public class PacketMap extends BluetoothGattCallback {

    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final Map<String, Queue<byte[]>> packets = new HashMap<>();
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Addresses with a write in flight, which allows at most one write per device.
     */
    private final Set<String> writing = new HashSet<>();
    private String connectedAddress = null;

    public PacketMap(UUID serviceUuid, UUID writeUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        // Registers this object as the callback for the connections BleManager opens afterwards.
        BleManager.getInstance().setGattCallback(this);
    }

    public synchronized void putPacket(String address, byte[] bytes) {
        Queue<byte[]> queue = packets.get(address);
        if (queue == null) {
            queue = new LinkedList<>();
            packets.put(address, queue);
        }
        queue.add(bytes);
        writeNext(address);
    }

    public synchronized void addPacket(byte[] bytes) {
        // Targets the device that connected most recently.
        putPacket(connectedAddress, bytes);
    }

    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String address = gatt.getDevice().getAddress();
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connectedAddress = address;
            // The gatt is not recorded yet, so queued packets wait for onServicesDiscovered.
            gatt.discoverServices();
        } else {
            // Any state other than connected drops the gatt and the in-flight mark, but the queue
            // is kept for the next connection.
            gatts.remove(address);
            writing.remove(address);
            if (address.equals(connectedAddress)) {
                connectedAddress = null;
            }
        }
    }

    @Override
    public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
        gatts.put(gatt.getDevice().getAddress(), gatt);
        writeNext(gatt.getDevice().getAddress());
    }

    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        writing.remove(gatt.getDevice().getAddress());
        writeNext(gatt.getDevice().getAddress());
    }

    private void writeNext(String address) {
        BluetoothGatt gatt = gatts.get(address);
        Queue<byte[]> queue = packets.get(address);
        // Example: two packets queued before discovery stay queued. Discovery writes the first,
        // and its write callback writes the second.
        if (gatt == null || queue == null || queue.isEmpty() || writing.contains(address)) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(writeUuid);
        // Without the service or the characteristic nothing is written, and the packet stays
        // queued.
        if (characteristic == null) {
            return;
        }
        writing.add(address);
        characteristic.setValue(queue.poll());
        if (!gatt.writeCharacteristic(characteristic)) {
            writing.remove(address);
        }
    }
}
