/*
 * Same parsing as NoGroupError but typed to return NotInGroupError: reads messageid and gid from
 * JSON text, and on a JSONException logs it and returns the object with null fields.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class NotInGroupError extends BaseError {

    private String messageId;
    private String gid;

    public static NotInGroupError parse(String errorInfo) {
        NotInGroupError ngError = new NotInGroupError();
        try {
            JSONObject jsonError = new JSONObject(errorInfo);
            // The key is lowercase messageid; a missing key gives an empty string, while malformed
            // JSON skips both setters entirely.
            ngError.setMessageId(jsonError.optString("messageid"));
            ngError.setGroupId(jsonError.optString("gid"));
        }catch (JSONException e) {
            L.e("NotInGroupError parse", e);
        }

        return ngError;
    }

    public String getMessageId() {
        return messageId;
    }

    public NotInGroupError setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getGroupId() {
        return gid;
    }

    public NotInGroupError setGroupId(String groupId) {
        this.gid = groupId;
        return this;
    }

    @Override
    public String toString() {
        return "NotInGroupError{" +
                "messageId='" + messageId + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }

}
