/*
 * Represents one conversation in a history response, with its counters, its message list and its
 * command list. fill reads the scalar keys, then hands the message array to
 * HistoryMessage.fillList with the caller's protocol and the command array to
 * HistoryCommand.fillList with "qim" fixed, passing receiver through to both. fillList maps an
 * array of session objects through fill, and addHistoryMessage lets code build the message list
 * one entry at a time.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorySession {

    // 唯一回话ID
    private long groupId;

    // 消息列表
    private List<HistoryMessage> historyMessageList;

    // 最大消息 Id
    private long maxStoreId;

    // 消息条数
    private long number;

    // 用户ID
    private long userId;

    // 已读消息ID
    private long viewedId;

    private String businessType;

    //指令类消息体
    private List<HistoryCommand> historyCommandList;

    public static HistorySession fill(JSONObject jo, String protocol, String receiver) {
        HistorySession o = new HistorySession();
        // Each scalar key is read only when present and non-null; a missing num, max_store_id or
        // viewedId stays 0.
        if (jo.isNull("num") == false) {
            o.setNumber(jo.optLong("num"));
        }
        if (jo.isNull("max_store_id") == false) {
            o.setMaxStoreId(jo.optLong("max_store_id"));
        }
        if (jo.isNull("viewedId") == false) {
            o.setViewedId(jo.optLong("viewedId"));
        }
        if(jo.isNull("gid") == false) {
            o.setGroupId(jo.optLong("gid"));
        }
        if(jo.isNull("uid") == false) {
            o.setUserId(jo.optLong("uid"));
        }
        if(jo.isNull("businessType") == false) {
            o.setBusinessType(jo.optString("businessType"));
        }
        if(jo.isNull("message") == false) {
            // optJSONArray gives null for a non-array value, and HistoryMessage.fillList then
            // returns null, so the message list can be null even when the key exists.
            JSONArray messageJsonArr = jo.optJSONArray("message");
            o.setHistoryMessageList(HistoryMessage.fillList(messageJsonArr, protocol, receiver));
        }
        if(jo.isNull("command") == false) {
            // Commands are parsed as qim regardless of the protocol argument, which only affects
            // messages.
            o.setHistoryCommandList(HistoryCommand.fillList(jo.optJSONArray("command"), "qim", receiver));
        }
        return o;
    }

    public static List<HistorySession> fillList(JSONArray ja, String protocol, String receiver) {
        List<HistorySession> sqs = null;
        // A null or empty session array gives null rather than an empty list.
        if(null == ja || ja.length() == 0) {
            sqs = null;
        } else {
            sqs = new ArrayList<HistorySession>();
            for (int i = 0; i < ja.length(); i++) {
                sqs.add(HistorySession.fill(ja.optJSONObject(i), protocol, receiver));
            }
        }
        return sqs;
    }

    public long getGroupId() {
        return groupId;
    }

    public HistorySession setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public List<HistoryMessage> getHistoryMessageList() {
        return historyMessageList;
    }

    public HistorySession setHistoryMessageList(List<HistoryMessage> historyMessageList) {
        this.historyMessageList = historyMessageList;
        return this;
    }

    public HistorySession addHistoryMessage(HistoryMessage historyMessage) {
        // Creates the list on first use, so this works whether or not fill or
        // setHistoryMessageList ran first; it appends to whatever list object is held, including
        // one passed to setHistoryMessageList.
        if(null == historyMessageList) {
            historyMessageList = new ArrayList<HistoryMessage>();
        }
        historyMessageList.add(historyMessage);
        return this;
    }

    public long getMaxStoreId() {
        return maxStoreId;
    }

    public HistorySession setMaxStoreId(long maxStoreId) {
        this.maxStoreId = maxStoreId;
        return this;
    }

    public long getNumber() {
        return number;
    }

    public HistorySession setNumber(long number) {
        this.number = number;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public HistorySession setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public long getViewedId() {
        return viewedId;
    }

    public HistorySession setViewedId(long viewedId) {
        this.viewedId = viewedId;
        return this;
    }

    public String getBusinessType() {
        return businessType;
    }

    public HistorySession setBusinessType(String businessType) {
        this.businessType = businessType;
        return this;
    }

    public List<HistoryCommand> getHistoryCommandList() {
        return historyCommandList;
    }

    public HistorySession setHistoryCommandList(List<HistoryCommand> historyCommandList) {
        this.historyCommandList = historyCommandList;
        return this;
    }
}
