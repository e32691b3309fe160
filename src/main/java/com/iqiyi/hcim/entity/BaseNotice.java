/*
 * Notice message subtype. It reports a fixed custom type of "notice", ignores later body changes,
 * and adds a customType string that is parceled after all BaseMessage fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseNotice extends BaseMessage implements Parcelable {

    private String customType;

    public BaseNotice(String content) {
        super(content);
    }

    public String getCustomType() {
        return customType;
    }

    public BaseNotice setCustomType(String customType) {
        this.customType = customType;
        return this;
    }

    @Override
    public Type getType() {
        // Every call sets the shared CUSTOM constant's string to "notice" and returns it, ignoring
        // the type field. Other messages holding CUSTOM then also report "notice".
        return BaseMessage.Type.CUSTOM.setCustomType("notice");
    }

    @Override
    public BaseMessage setBody(String content) {
        // Discards content, so the body can only come from the constructor or the parcel.
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.customType);
    }

    protected BaseNotice(Parcel in) {
        super(in);
        this.customType = in.readString();
    }

    public static final Creator<BaseNotice> CREATOR = new Creator<BaseNotice>() {
        @Override
        public BaseNotice createFromParcel(Parcel in) {
            return new BaseNotice(in);
        }

        @Override
        public BaseNotice[] newArray(int size) {
            return new BaseNotice[size];
        }
    };
}
