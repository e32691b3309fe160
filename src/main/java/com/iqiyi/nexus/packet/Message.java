/*
 * Models a message stanza as fields with getters and setters and writes it out in toXML. Type
 * defaults to normal, and fromString maps missing or unknown names back to normal. The body keeps
 * its text and encryption type together in one Body. toXML writes only the attributes that are
 * set, escaping every value and the body text, then appends the receipt and request XML as they
 * build it. Sync, hint, push switch and error have only getters here, and toXML does not write
 * them.
 */
package com.iqiyi.nexus.packet;

import android.text.TextUtils;

import java.util.List;

/**
 * An XML message packet, as XmlParserUtils reads it and HCReceiver converts it.
 */
public class Message extends Packet {

    public enum Type {
        normal,
        chat,
        groupchat,
        synchat,
        receipt,
        ack,
        error;

        /**
         * A missing or unknown type reads as normal.
         */
        public static Type fromString(String name) {
            try {
                // valueOf is case-sensitive: "chat" gives chat, while "Chat" and null fall back to
                // normal.
                return valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }

    /**
     * A body with the encryption type of its text.
     */
    public static class Body {
        private final String message;
        private final int encryptType;

        /**
         * Package-private, so outside code sets a body through Message.setBody.
         */
        Body(String message, int encryptType) {
            this.message = message;
            this.encryptType = encryptType;
        }

        public String getMessage() {
            return message;
        }

        public int getEncryptType() {
            return encryptType;
        }
    }

    /**
     * The copy of a message that the user sent from another device.
     */
    public static class Sync {
        private String senderUserId;
        private String receiverUserId;
        private Body syncBody;

        public String getSenderUserId() {
            return senderUserId;
        }

        public String getReceiverUserId() {
            return receiverUserId;
        }

        public Body getSyncBody() {
            return syncBody;
        }
    }

    private Type type = Type.normal;
    /**
     * Boxed so that an unset date stays null and is left out of the XML. setDate takes a
     * primitive, so once set the date cannot be cleared.
     */
    private Long date;
    private String ackid;
    private String msgId;
    /**
     * 0 means unset, and toXML then leaves storeId out.
     */
    private long storeId;
    private List<String> atList;
    private String groupSenderJid;
    private Body body;
    private String hint;
    private String pushSwitch;
    private XmlMessageReceipt receipt;
    private XmlMessageRequest request;
    private Sync sync;
    private NexusError error;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAckid(String ackid) {
        this.ackid = ackid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public List<String> getAtList() {
        return atList;
    }

    public void setAtList(List<String> atList) {
        this.atList = atList;
    }

    public String getGroupSenderJid() {
        return groupSenderJid;
    }

    public void setGroupSenderJid(String groupSenderJid) {
        this.groupSenderJid = groupSenderJid;
    }

    public String getBody() {
        // Without a body, the text is null and getBodyType returns 0.
        return body == null ? null : body.getMessage();
    }

    public int getBodyType() {
        return body == null ? 0 : body.getEncryptType();
    }

    public void setBody(String message, int encryptType) {
        // Replaces any earlier body with a new one that carries both values.
        this.body = new Body(message, encryptType);
    }

    public String getHint() {
        return hint;
    }

    public String getPushSwitch() {
        return pushSwitch;
    }

    public XmlMessageReceipt getReceipt() {
        return receipt;
    }

    public void setReceipt(XmlMessageReceipt receipt) {
        this.receipt = receipt;
    }

    public XmlMessageRequest getRequest() {
        return request;
    }

    public void setRequest(XmlMessageRequest request) {
        this.request = request;
    }

    public Sync getSync() {
        return sync;
    }

    public NexusError getError() {
        return error;
    }

    @Override
    public String toXML() {
        StringBuilder buff = new StringBuilder("<message");
        // Attributes are written in this fixed order and a null value is skipped entirely, so with
        // only type and id set the tag opens as <message type="chat" id="7">.
        attribute(buff, "type", type.name());
        attribute(buff, "id", getPacketID());
        attribute(buff, "to", getTo());
        attribute(buff, "from", getFrom());
        attribute(buff, "ackid", ackid);
        attribute(buff, "messageid", msgId);
        attribute(buff, "date", date == null ? null : String.valueOf(date));
        attribute(buff, "storeId", storeId == 0 ? null : String.valueOf(storeId));
        // The at list becomes one comma-joined attribute: ["a", "b"] gives at="a,b", and an empty
        // list gives at="".
        attribute(buff, "at", atList == null ? null : TextUtils.join(",", atList));
        attribute(buff, "senderjid", groupSenderJid);
        buff.append(">");
        if (body != null) {
            // The body text is HTML-escaped, so "a<b" is written as "a&lt;b" and cannot break the
            // element.
            buff.append("<body encrypType=\"").append(body.getEncryptType()).append("\">")
                    .append(TextUtils.htmlEncode(body.getMessage())).append("</body>");
        }
        if (receipt != null) {
            // Receipt and request supply their own XML, which is appended unescaped after the
            // body.
            buff.append(receipt.toXML());
        }
        if (request != null) {
            buff.append(request.toXML());
        }
        return buff.append("</message>").toString();
    }

    private static void attribute(StringBuilder buff, String name, String value) {
        if (value != null) {
            // htmlEncode also escapes quotes, so a value cannot close the attribute early: a"b
            // becomes a&quot;b.
            buff.append(' ').append(name).append("=\"").append(TextUtils.htmlEncode(value)).append('"');
        }
    }
}
