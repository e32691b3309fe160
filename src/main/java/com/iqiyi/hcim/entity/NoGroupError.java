/*
 * Builds a NoGroupError from an error payload in JSON text, reading the lowercase messageid key
 * and the gid key. A malformed string is logged and yields an error object whose fields stay null.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class NoGroupError extends BaseError {

    private String messageId;

    private String gid;

    public static BaseError parse(String errorInfo) {
        NoGroupError ngError = new NoGroupError();
        try {
            JSONObject jsonError = new JSONObject(errorInfo);
            // optString gives an empty string for a missing key, so a valid JSON object without
            // these keys yields empty, not null, fields.
            ngError.setMessageId(jsonError.optString("messageid"));
            ngError.setGroupId(jsonError.optString("gid"));
        }catch (JSONException e) {
            L.e("NoGroupError parse", e);
        }

        return ngError;
    }

    public String getMessageId() {
        return messageId;
    }

    public NoGroupError setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getGroupId() {
        return gid;
    }

    public NoGroupError setGroupId(String gid) {
        this.gid = gid;
        return this;
    }

    @Override
    public String toString() {
        return "NoGroupError{" +
                "messageId='" + messageId + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }

}
