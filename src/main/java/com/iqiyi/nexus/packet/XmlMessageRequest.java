/*
 * Request extension that shares the receipt namespace and renders as a self-closing request
 * element carrying a numeric type.
 */
package com.iqiyi.nexus.packet;

public class XmlMessageRequest implements PacketExtension {

    public static final String ELEMENT = "request";

    private long type;
    public XmlMessageRequest(long type){
        this.type = type;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return XmlMessageReceipt.NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append(getElementName())
                .append(" ");
        // Attributes here use single quotes, unlike the double quotes in XmlMessageReceipt; with
        // type 1 the result is <request xmlns='urn:xmpp:receipts' type='1'/>.
        builder.append("xmlns='").append(getNamespace()).append("'");
        builder.append(" ").append("type").append("='").append(type).append("'");
        builder.append("/>");
        return builder.toString();
    }

    public long getType() {
        return type;
    }
}
