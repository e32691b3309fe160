/*
 * Base class of BleGattClient, holding a private array with one fixed service UUID.
 */
package com.iqiyi.ble.gatt;

import java.util.UUID;

public class BleServiceBase {

    private static final UUID[] serviceUuids =  {
        UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
    };

}
