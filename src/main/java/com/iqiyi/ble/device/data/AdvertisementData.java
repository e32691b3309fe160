/*
 * Wraps advertisement contents as a SparseArray of ManufacturerData keyed by int, and gives back
 * the payload stored under key 0xff.
 */
package com.iqiyi.ble.device.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class AdvertisementData implements Parcelable {

    private SparseArray<ManufacturerData> manufacturerDataMap;

    public AdvertisementData(SparseArray<ManufacturerData> manufacturerDataMap) {
        this.manufacturerDataMap = manufacturerDataMap;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    public static final Parcelable.Creator<AdvertisementData> CREATOR = new Parcelable.Creator<AdvertisementData>() {
        @Override
        public AdvertisementData createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public AdvertisementData[] newArray(int size) {
            return null;
        }
    };


    /**
     * Returns null when no entry has key 0xff, and otherwise returns that entry's payload, which
     * is null if it was built with null. If the constructor was given a null map, this method
     * throws.
     */
    public byte[] getManufacturerPayload() {
        ManufacturerData data = manufacturerDataMap.get(0xff);
        if (data != null) {
            return data.getPayload();
        } else {
            return null;
        }
    }
}
