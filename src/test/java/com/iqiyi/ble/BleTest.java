/*
 * Tests BleControllerClient and BleGattClient on Robolectric's Bluetooth shadows. setUp turns the
 * shadow adapter on, builds and inits the client, and queues three scan results: DSG-1001 and
 * DSG-1002, plus TV-3003. scan runs a BleManager scan for names matching DSG.* above a given
 * signal floor and returns the DeviceRegistry its listener received. The shadow GATT objects taken
 * from a found device show what connect, write and disconnect did. StartPush reuses bluetoothOn,
 * advertise, scan and connected; events collects the control point's scan-finish callback and scan
 * failures in order.
 */
package com.iqiyi.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.iqiyi.android.dlna.sdk.BleInfoParser;
import com.iqiyi.android.dlna.sdk.controlpoint.BleControllerClient;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.ble.callback.BleScanListener;
import com.iqiyi.ble.callback.ScanFilterBuilder;
import com.iqiyi.ble.device.BleDevice;
import com.iqiyi.ble.device.DeviceRegistry;
import com.iqiyi.ble.gatt.BleGattClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * BLE through BleControllerClient and BleGattClient, with Robolectric's Bluetooth shadows as the
 * radio and the peripherals: three advertisers, of which DSG-1001 and DSG-1002 match the client's
 * name pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class BleTest {

    static final String DSG1 = "00:11:22:33:44:01";
    static final String DSG2 = "00:11:22:33:44:02";
    /** BLE mark, version, feature code, serial number (2 ASCII + 9 bytes), name */
    static final byte[] INFO = {0x51, 0x01, 0, 0, 0x01, 0x02, 'S', 'N', 0x12, 0x34, 0x56, 0x78,
            (byte) 0x9a, (byte) 0xbc, (byte) 0xde, (byte) 0xf0, 0x0b, 'T', 'V'};

    /**
     * Ordered record of scan-finish and scan-failure callbacks, which the scan test checks by
     * index.
     */
    private final List<String> events = new ArrayList<String>();
    private final MediaControlPoint controlPoint = new MediaControlPoint() {
        @Override
        public void onBleScanFinish() {
            events.add("scan finished");
        }
    };
    private BluetoothAdapter adapter;
    private BleControllerClient client;

    @Before
    public void setUp() {
        // The adapter must be on before initBluetooth, which fails while it is off.
        bluetoothOn();
        client = new BleControllerClient(controlPoint, RuntimeEnvironment.getApplication());
        assertTrue(client.initBluetooth());
        advertise(DSG1, "DSG-1001", -60);
        advertise(DSG2, "DSG-1002", -70);
        // Strongest signal of the three, but its name does not match DSG.*, so no scan here
        // returns it.
        advertise("00:11:22:33:44:03", "TV-3003", -50);
    }

    /** Robolectric's Bluetooth adapter, turned on, with the phone's address. */
    public void bluetoothOn() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // getBluetoothAddress reads this back once init has succeeded.
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
    }

    public void advertise(String address, String name, int rssi) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // one manufacturer-specific AD structure of company 0x00ff
        byte[] record = new byte[INFO.length + 4];
        record[0] = (byte) (INFO.length + 3);
        // 0xff is the AD type for manufacturer-specific data.
        record[1] = (byte) 0xff;
        record[2] = (byte) 0xff;
        System.arraycopy(INFO, 0, record, 4, INFO.length);
        // Each call queues one more result on the shadow LE scanner, so later scans see every
        // advertiser added so far.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
    }

    /** What a scan for DSG* above the floor finds, or null when it ends in onScanFailure. */
    public DeviceRegistry scan(int rssi) {
        // An array so the anonymous listener can set it; it stays null when onScanSuccess never
        // comes.
        final DeviceRegistry[] found = {null};
        ScanFilterBuilder builder = new ScanFilterBuilder(new BleScanListener() {
            @Override
            public void onScanSuccess(DeviceRegistry deviceRegistry) {
                found[0] = deviceRegistry;
            }

            @Override
            public void onScanFailure() {
                events.add("scan failed");
            }
        }).setRssi(rssi).setDeviceName("DSG.*");
        BleManager.getInstance().startScan(builder);
        // The result is read right after stopScan, so only what the listener got during these two
        // calls counts.
        BleManager.getInstance().stopScan(builder);
        return found[0];
    }

    @Test
    public void initFailsWhileBluetoothIsOffAndEnableTurnsItOn() {
        // Turned off after setUp's successful init, to see init refuse.
        shadowOf(adapter).setEnabled(false);
        assertFalse(client.initBluetooth());

        // enableBluetooth turns the shadow adapter back on, so the next init succeeds.
        assertTrue(client.enableBluetooth());
        assertTrue(client.initBluetooth());
        assertEquals("00:11:22:33:44:55", client.getBluetoothAddress());
    }

    @Test
    public void scanFindsTheDsgAdvertisersAboveTheFloorAndEndsAfterItsPeriod() {
        client.startScan();
        assertTrue(events.isEmpty());
        // Advancing the main looper ten seconds lets the scan period run out; until then no
        // scan-finish event appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("scan finished"), events);
        client.stopScan();
        // Stopping a scan that has already finished adds no second event.
        assertEquals(1, events.size());

        assertEquals(new HashSet<String>(Arrays.asList(DSG1, DSG2)), scan(-127).getDevices().keySet());
        assertEquals(new HashSet<String>(Arrays.asList(DSG1)), scan(-65).getDevices().keySet());
        assertNull(scan(-40));
        // Index 1, because index 0 holds the earlier "scan finished"; the -40 scan added the
        // failure.
        assertEquals("scan failed", events.get(1));
    }

    @Test
    public void connectAndDisconnectAFoundDevice() {
        BleDevice device = scan(-127).getDevices().get(DSG1);
        client.connect(device);
        // connect opened exactly one GATT connection on the shadow device.
        List<BluetoothGatt> gatts = shadowOf(device.getDevice()).getBluetoothGatts();
        assertEquals(1, gatts.size());

        client.disconnect(device);
        // disconnect leaves that GATT closed.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
    }

    @Test
    public void writesGoToTheWriteCharacteristicOfTheDeviceAndOfTheConnectedOne() {
        BleGattClient gattClient = new BleGattClient();
        BleDevice device = scan(-127).getDevices().get(DSG2);
        // Written before any connection; the shadow shows nothing until the device comes up, and
        // then these bytes.
        gattClient.writeToDevice(DSG2, new byte[]{1, 2});
        client.connect(device);
        BluetoothGatt gatt = shadowOf(device.getDevice()).getBluetoothGatts().get(0);
        assertNull(shadowOf(gatt).getLatestWrittenBytes());

        // Once the connection change and the service reach the client, the pending bytes go to
        // fff2.
        connected(gatt, device);
        assertArrayEquals(new byte[]{1, 2}, shadowOf(gatt).getLatestWrittenBytes());
        // writeBytes takes no address and goes to the connected device.
        gattClient.writeBytes(new byte[]{3});
        assertArrayEquals(new byte[]{3}, shadowOf(gatt).getLatestWrittenBytes());
    }

    /** The device, serving service fff0 with the write characteristic fff2, comes up on its GATT connection. */
    public static void connected(BluetoothGatt gatt, BleDevice device) {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Service discovery on this GATT will then find fff0 and its write characteristic.
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connected state with GATT_SUCCESS to this device's GATT callback.
        shadowOf(device.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    @Test
    public void theSerialNumberComesFromAFoundDevicesManufacturerPayload() {
        BleDevice device = scan(-127).getDevices().get(DSG1);
        // The found device keeps the manufacturer payload as advertised: INFO without the AD
        // header bytes.
        assertArrayEquals(INFO, device.getAdvertisement().getManufacturerPayload());
        // The expected serial is the two ASCII bytes "SN" followed by the next nine bytes written
        // as lower-case hex.
        assertEquals("SN123456789abcdef0b", BleInfoParser.parseSerialNumber(device.getAdvertisement().getManufacturerPayload()));
    }
}
