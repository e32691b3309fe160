/*
 * A command that withdraws a previously sent message, identified by message id, or by store id
 * through the deprecated constructor. fill builds a command from the "revoke" object of an
 * incoming JSON payload. The Parcelable members let the command cross Android process boundaries
 * by writing the store id and then the message id after the base command's fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 撤销消息命令
 */
public class RevokeCommand extends BaseCommand implements Parcelable {

    private long revokeStoreId;// 推送消息时入库的storeId
    private String revokeMessageId; //消息ID

    @Deprecated
    public RevokeCommand(long revokeStoreId) {
        super("");
        this.revokeStoreId = revokeStoreId;
    }

    public RevokeCommand(String revokeMessageId) {
        super("");
        this.revokeMessageId = revokeMessageId;
    }

    public long getRevokeStoreId() {
        return revokeStoreId;
    }

    public RevokeCommand setRevokeStoreId(long revokeStoreId) {
        this.revokeStoreId = revokeStoreId;
        return this;
    }

    public String getRevokeMessageId() {
        return revokeMessageId;
    }

    public RevokeCommand setRevokeMessageId(String revokeMessageId) {
        this.revokeMessageId = revokeMessageId;
        return this;
    }

    /**
     * Returns null when the message id is missing or empty, or when any exception occurs, for
     * example when the "revoke" object is absent. For example,
     * {"revoke":{"messageId":"m1","from":"a","userId":7,"privacy":0}} gives from "a", to "7",
     * groupId "" and the first PrivacyType constant.
     */
    public static RevokeCommand fill(JSONObject jsonObject) {
        try {
            JSONObject revokeJson = jsonObject.optJSONObject("revoke");
            int revokePrivacy = revokeJson.optInt("privacy");
            String revokeFrom = revokeJson.optString("from");
            String revokeMessageId = revokeJson.optString("messageId");
            if (TextUtils.isEmpty(revokeMessageId)) {
                return null;
            }

            String msgTo = "";
            String groupId = ""; // 消息的groupId
            // A group id takes precedence over a user id. Either one is turned into a decimal
            // string, and for a user message groupId stays "".
            if (!revokeJson.isNull("groupId")) {
                groupId = String.valueOf(revokeJson.optLong("groupId"));
                msgTo = groupId;
            } else if (!revokeJson.isNull("userId")) {
                msgTo = String.valueOf(revokeJson.optLong("userId"));
            }
            RevokeCommand command = new RevokeCommand(revokeMessageId);

            command.setFrom(revokeFrom).setTo(msgTo).setGroupId(groupId).setPrivacyType(convert(revokePrivacy));

            return command;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the integer to the PrivacyType constant at that ordinal, so the result depends on the
     * order in which PrivacyType declares its constants. A value at or above the number of
     * constants gives null.
     */
    private static BaseMessage.PrivacyType convert(int revokePrivacy) {
        BaseMessage.PrivacyType[] values = BaseMessage.PrivacyType.values();
        if (revokePrivacy >= values.length) return null;
        return values[revokePrivacy];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the read order in the Parcel constructor: base fields first,
        // then the store id, then the message id.
        dest.writeLong(this.revokeStoreId);
        dest.writeString(this.revokeMessageId);
    }

    protected RevokeCommand(Parcel in) {
        super(in);
        this.revokeStoreId = in.readLong();
        this.revokeMessageId = in.readString();
    }

    public static final Parcelable.Creator<RevokeCommand> CREATOR = new Parcelable.Creator<RevokeCommand>() {
        @Override
        public RevokeCommand createFromParcel(Parcel source) {
            return new RevokeCommand(source);
        }

        @Override
        public RevokeCommand[] newArray(int size) {
            return new RevokeCommand[size];
        }
    };
}
