/*
 * Message subtype for custom instructions, told apart by the custom-type string of its message
 * Type. It adds no fields, so parceling and unparceling pass straight to BaseMessage, and the
 * field order there governs both.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义指令类
 */
public class BaseCommand extends BaseMessage implements Parcelable {

    public BaseCommand(String content) {
        super(content);
    }

    /**
     * 获取命令类型（根据此属性判断是什么类型的命令）
     */
    public String getCmdType() {
        // Uses the Type's custom string and falls back to its lowercased name; for example, TEXT
        // gives "txt".
        return getType().getCustomType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseCommand> CREATOR = new Creator<BaseCommand>() {
        @Override
        public BaseCommand createFromParcel(Parcel in) {
            return new BaseCommand(in);
        }

        @Override
        public BaseCommand[] newArray(int size) {
            return new BaseCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected BaseCommand(Parcel in) {
        super(in);
    }
}
