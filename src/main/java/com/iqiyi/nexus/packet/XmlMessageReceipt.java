/*
 * Holds the fields of a message receipt extension and renders them as a self-closing received
 * element in the urn:xmpp:receipts namespace. Setters return the object so calls can be chained.
 * toXML always writes the message id and adds storeId, gid and type only when they hold
 * non-default values; sendTotal, readTotal and total are stored and returned but not written by
 * toXML.
 */
package com.iqiyi.nexus.packet;

import android.text.TextUtils;

/**
 * Message receipt extension.
 */
public class XmlMessageReceipt implements PacketExtension {

    public static final String NAMESPACE = "urn:xmpp:receipts";

    public static final String ELEMENT = "received";

    private String receiptMessageId;

    private long receiptStoreId;

    private long sendTotal;

    private long readTotal;

    private long receiptType;

    private String receiptGroupId;

    private long total;

    public XmlMessageReceipt(String receiptMessageId) {
        this.receiptMessageId = receiptMessageId;
    }

    public String getMessageId() {
        return receiptMessageId;
    }

    public long getStoreId() {
        return receiptStoreId;
    }

    public XmlMessageReceipt setStoreId(long storeId) {
        this.receiptStoreId = storeId;
        return this;
    }

    public long getSendTotal() {
        return sendTotal;
    }

    public XmlMessageReceipt setSendTotal(long sendTotal) {
        this.sendTotal = sendTotal;
        return this;
    }

    public long getReadTotal() {
        return readTotal;
    }

    public XmlMessageReceipt setReadTotal(long readTotal) {
        this.readTotal = readTotal;
        return this;
    }

    public long getReceiptType() {
        return receiptType;
    }

    public XmlMessageReceipt setReceiptType(long receiptType) {
        this.receiptType = receiptType;
        return this;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public String getReceiptGroupId() {
        return receiptGroupId;
    }

    public XmlMessageReceipt setReceiptGroupId(String receiptGroupId) {
        this.receiptGroupId = receiptGroupId;
        return this;
    }

    @Override
    public String toXML() {
        StringBuilder buff = new StringBuilder();
        buff.append("<").append(getElementName()).append(" ");
        buff.append("xmlns=\"").append(getNamespace()).append("\"");
        // Written unconditionally, and no attribute value is escaped, so every value appears
        // exactly as stored.
        buff.append(" ").append("messageid").append("=\"").append(getMessageId())
                .append("\"");
        // Zero means unset: with storeId 0 the attribute is left out, with 42 it becomes
        // storeId="42".
        if (0 != getStoreId())
            buff.append(" ").append("storeId").append("=\"")
                    .append(getStoreId()).append("\"");
        // Skipped for both null and empty group ids.
        if (!TextUtils.isEmpty(getReceiptGroupId()))
            buff.append(" ").append("gid").append("=\"")
                    .append(getReceiptGroupId()).append("\"");

        // Same zero-as-unset rule as storeId; a type of 2 adds type="2".
        if (0 != getReceiptType())
            buff.append(" ").append("type").append("=\"")
                    .append(getReceiptType()).append("\"");

        // Example output with id m1 and only storeId 7 set: <received xmlns="urn:xmpp:receipts"
        // messageid="m1" storeId="7"/>.
        buff.append("/>");
        return buff.toString();
    }

    public long getTotal() {
        return total;
    }

    public XmlMessageReceipt setTotal(long total) {
        this.total = total;
        return this;
    }
}
