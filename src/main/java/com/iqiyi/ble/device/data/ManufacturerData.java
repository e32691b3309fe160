/*
 * Holds one raw payload for AdvertisementData. The array passed in is stored and returned by
 * reference, not copied, so a change made by either side is seen by the other.
 */
package com.iqiyi.ble.device.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ManufacturerData implements Parcelable {

    private byte[] payload;

    public ManufacturerData(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }

    public static final Parcelable.Creator<ManufacturerData> CREATOR = new Parcelable.Creator<ManufacturerData>() {
        @Override
        public ManufacturerData createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public ManufacturerData[] newArray(int size) {
            return null;
        }
    };

    public byte[] getPayload() { return payload; }
}
