/*
 * Pairs a platform BluetoothDevice with its parsed advertisement data and exposes the address, the
 * name and both parts through getters.
 */
package com.iqiyi.ble.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.iqiyi.ble.device.data.AdvertisementData;

public class BleDevice implements Parcelable {

    private BluetoothDevice device;
    private AdvertisementData advertisement;

    public BleDevice(BluetoothDevice device, AdvertisementData advertisement) {
        this.device = device;
        this.advertisement = advertisement;
    }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { }

    public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public BleDevice[] newArray(int size) {
            return null;
        }
    };

    public AdvertisementData getAdvertisement() { return advertisement; }
    /**
     * getAddress and getName read from device, so if the constructor was given a null device they
     * throw NullPointerException.
     */
    public String getAddress() { return device.getAddress(); }
    public BluetoothDevice getDevice() { return device; }
    public String getName() { return device.getName(); }

}
