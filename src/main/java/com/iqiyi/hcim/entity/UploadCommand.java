/*
 * An upload command that carries only BaseCommand state. The no-argument constructor passes an
 * empty string, and writeToParcel and the Parcel constructor both just delegate to the base class.
 * Any new field must be written after the super call and read back in the same order when it is
 * restored.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传命令
 */
public class UploadCommand extends BaseCommand implements Parcelable {

    public UploadCommand() {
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

    protected UploadCommand(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UploadCommand> CREATOR = new Parcelable.Creator<UploadCommand>() {
        @Override
        public UploadCommand createFromParcel(Parcel source) {
            return new UploadCommand(source);
        }

        @Override
        public UploadCommand[] newArray(int size) {
            return new UploadCommand[size];
        }
    };
}
