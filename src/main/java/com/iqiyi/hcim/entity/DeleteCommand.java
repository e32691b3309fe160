/*
 * Command subtype with no fields of its own. Its Parcel constructor and CREATOR let it be
 * recreated as a DeleteCommand rather than a plain BaseCommand, while the field layout stays
 * exactly that of BaseMessage.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteCommand extends BaseCommand implements Parcelable {
    public DeleteCommand(String content) {
        super(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected DeleteCommand(Parcel in) {
        super(in);
    }

    public static final Creator<DeleteCommand> CREATOR = new Creator<DeleteCommand>() {
        @Override
        public DeleteCommand createFromParcel(Parcel in) {
            return new DeleteCommand(in);
        }

        @Override
        public DeleteCommand[] newArray(int size) {
            return new DeleteCommand[size];
        }
    };
}
