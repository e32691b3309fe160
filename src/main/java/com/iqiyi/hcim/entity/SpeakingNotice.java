/*
 * A speaking notice with no fields of its own. It passes an empty string to the base notice, and
 * its Parcelable members only delegate to BaseNotice, so parcelling writes and reads just the base
 * state. A new field would have to be written after the super call and read back in the same order
 * in the Parcel constructor.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对话提醒
 */
public class SpeakingNotice extends BaseNotice implements Parcelable {

    public SpeakingNotice() {
        super("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SpeakingNotice(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SpeakingNotice> CREATOR = new Parcelable.Creator<SpeakingNotice>() {
        @Override
        public SpeakingNotice createFromParcel(Parcel source) {
            return new SpeakingNotice(source);
        }

        @Override
        public SpeakingNotice[] newArray(int size) {
            return new SpeakingNotice[size];
        }
    };
}
