/*
 * An outgoing message that reports a receipt status for an earlier message. Its body is not stored
 * text. Each call to getBody builds a JSON string from the target message id, the store id, the
 * inherited receiptType (sent as messageStatus) and the group id, and setBody ignores its
 * argument. The send, read and total counters are held alongside but are not written into that
 * JSON.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息回执
 */
public class ReceiptMessage extends BaseMessage {

    // 待回执的消息ID
    private String receiptMessageId;
    // 待回执消息的storeId
    private long receiptStoreId;
    // 已送达
    private long sendTotal;
    // 已读
    private long readTotal;
    // 总数
    private long total;
    private String receiptGroupId;

    /**
     * The cast picks the base constructor's String overload. type is then set to RECEIPT, and
     * receiptType goes into the inherited field.
     */
    public ReceiptMessage(long receiptType, String receiptMessageId, long receiptStoreId) {
        super((String)null);
        type = Type.RECEIPT;
        super.receiptType = receiptType;
        this.receiptMessageId = receiptMessageId;
        this.receiptStoreId = receiptStoreId;
    }

    @Override
    public String getBody() {
        return toJson();
    }

    @Override
    public ReceiptMessage setBody(String content) {
        // Returns null and leaves the message unchanged, because the body is derived from the
        // receipt fields.
        return null;
    }

    public String getReceiptMessageId() {
        return receiptMessageId;
    }

    public long getReceiptStoreId() {
        return receiptStoreId;
    }

    public long getSendTotal() {
        return sendTotal;
    }

    public ReceiptMessage setSendTotal(long sendTotal) {
        this.sendTotal = sendTotal;
        return this;
    }

    public long getReadTotal() {
        return readTotal;
    }

    public ReceiptMessage setReadTotal(long readTotal) {
        this.readTotal = readTotal;
        return this;
    }

    public String getReceiptGroupId() {
        return receiptGroupId;
    }

    public ReceiptMessage setReceiptGroupId(String receiptGroupId) {
        this.receiptGroupId = receiptGroupId;
        return this;
    }

    public long getTotal() {
        return total;
    }

    public ReceiptMessage setTotal(long total) {
        this.total = total;
        return this;
    }

    /**
     * org.json's put with a null value leaves that key out, so a null message id or group id is
     * simply absent from the output. A JSONException is only printed, and whatever was built so
     * far is still returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("messageId", receiptMessageId);
            jsonObject.put("storeId", receiptStoreId);
            jsonObject.put("messageStatus", receiptType);
            jsonObject.put("gid", receiptGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
