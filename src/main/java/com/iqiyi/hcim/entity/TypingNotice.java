/*
 * A typing notice that adds nothing to BaseNotice. It is built with an empty string, and
 * parcelling simply forwards to the base class for both writing and reading. Any field added later
 * must be written after super.writeToParcel and read back in the same order in the Parcel
 * constructor.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 输入提醒
 */
public class TypingNotice extends BaseNotice implements Parcelable {

    public TypingNotice() {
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

    protected TypingNotice(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TypingNotice> CREATOR = new Parcelable.Creator<TypingNotice>() {
        @Override
        public TypingNotice createFromParcel(Parcel source) {
            return new TypingNotice(source);
        }

        @Override
        public TypingNotice[] newArray(int size) {
            return new TypingNotice[size];
        }
    };
}
