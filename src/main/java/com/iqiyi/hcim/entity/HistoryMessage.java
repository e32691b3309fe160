/*
 * Turns server history-message JSON into HistoryMessage objects, one per array element. fill
 * copies each present, non-null key into the matching field and leaves absent keys at their
 * default of 0 or null. The protocol argument decides whether the content string is decoded into a
 * BaseMessage through CloudProtoMessageParser or kept as raw text. fillList walks a JSONArray and
 * calls fill for each element, and the two-argument fillList supplies "xmpp" as the protocol.
 * Setters return this so calls can be chained, except setBaseMessage and setProtocol, which return
 * void.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.connector.CloudProtoMessageParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史消息
 */
public class HistoryMessage {

    /**
     * Only this exact, case-sensitive value selects proto parsing in fill; any other protocol
     * string, including null, keeps content as text.
     */
    private static final String PROTOCOL_QIM = "qim";
    // 消息id
    private String messageId;
    // 消息状态（标记是否发送服务端成功）
    private long status;
    // store id
    private long storeId;
    /**
     * content
     */
    private String content;
    /**
     * 发送者
     */
    private long userId;

    /**
     * type: 消息类型
     */
    @Deprecated
    private String type;

    /**
     * 创建日期
     */
    private long date;

    /**
     * 已下发总人数
     */
    private long sendTotal;

    /**
     * 已回执总人数
     */
    private long readTotal;

    /**
     * 应下发总人数
     */
    private long total;

    /**
     * im消息内容体
     */
    private BaseMessage baseMessage;

    /**
     * 消息内容协议：qim, xmpp
     */
    private String protocol;

    /**
     * receiver is passed only to CloudProtoMessageParser.parse and matters only for qim content;
     * the protocol argument steers parsing but is not stored on the result.
     */
    public static HistoryMessage fill(JSONObject jo, String protocol, String receiver) {
        HistoryMessage o = new HistoryMessage();
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field untouched.
        if (jo.isNull("content") == false) {
            String content = jo.optString("content");
            // For example, protocol "qim" fills baseMessage and leaves content null, while "xmpp"
            // fills content and leaves baseMessage null; only one of the two is set when content
            // is present.
            if (PROTOCOL_QIM.equals(protocol)) {
                o.setBaseMessage(CloudProtoMessageParser.parse(content, receiver));
            }else {
                o.setContent(content);
            }
        }
        if (jo.isNull("uid") == false) {
            o.setUserId(jo.optLong("uid"));
        }
        if (jo.isNull("type") == false) {
            o.setType(jo.optString("type"));
        }
        if (jo.isNull("date") == false) {
            o.setDate(jo.optLong("date"));
        }
        if (jo.isNull("storeId") == false) {
            o.setStoreId(jo.optLong("storeId"));
        }
        if(jo.isNull("status") == false) {
            o.setStatus(jo.optLong("status"));
        }
        if(jo.isNull("messageId") == false) {
            o.setMessageId(jo.optString("messageId"));
        }
        if(jo.isNull("total") == false) {
            o.setTotal(jo.optLong("total"));
        }
        if(jo.isNull("sendTotal") == false) {
            o.setSendTotal(jo.optLong("sendTotal"));
        }
        if(jo.isNull("readTotal") == false) {
            o.setReadTotal(jo.optLong("readTotal"));
        }
        return o;
    }

    public static List<HistoryMessage> fillList(JSONArray ja, String receiver) {
        // Defaulting to "xmpp" means callers of this overload get raw content strings, never a
        // parsed BaseMessage.
        return fillList(ja, "xmpp", receiver);
    }

    public static List<HistoryMessage> fillList(JSONArray ja, String protocol, String receiver) {
        List<HistoryMessage> sqs = null;
        // A null array gives null, but an empty array gives an empty list, unlike the other entity
        // fillList methods here that return null for both.
        if(null == ja) {
        	sqs = null;
        } else {
	        sqs = new ArrayList<HistoryMessage>();
	        for (int i = 0; i < ja.length(); i++) {
	            // The result keeps the array's order, one HistoryMessage per element.
	            sqs.add(HistoryMessage.fill(ja.optJSONObject(i), protocol, receiver));
	        }
        }
        return sqs;
    }

    public String getMessageId() {
        return messageId;
    }

    public HistoryMessage setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public long getStatus() {
        return status;
    }

    public HistoryMessage setStatus(long status) {
        this.status = status;
        return this;
    }

    public long getStoreId() {
        return storeId;
    }

    public HistoryMessage setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    public String getContent() {
        return content;
    }

    public HistoryMessage setContent(String content) {
        this.content = content;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public HistoryMessage setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    @Deprecated
    public String getType() {
        return type;
    }

    public HistoryMessage setType(String type) {
        this.type = type;
        return this;
    }

    public long getDate() {
        return date;
    }

    public HistoryMessage setDate(long date) {
        this.date = date;
        return this;
    }

    public long getSendTotal() {
        return sendTotal;
    }

    public HistoryMessage setSendTotal(long sendTotal) {
        this.sendTotal = sendTotal;
        return this;
    }

    public long getReadTotal() {
        return readTotal;
    }

    public HistoryMessage setReadTotal(long readTotal) {
        this.readTotal = readTotal;
        return this;
    }

    public long getTotal() {
        return total;
    }

    public HistoryMessage setTotal(long total) {
        this.total = total;
        return this;
    }

    public BaseMessage getBaseMessage() {
        return baseMessage;
    }

    public void setBaseMessage(BaseMessage baseMessage) {
        this.baseMessage = baseMessage;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
