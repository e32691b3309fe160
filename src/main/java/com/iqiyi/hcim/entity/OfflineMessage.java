package com.iqiyi.hcim.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * What the history server keeps for a user while offline: revoked messages and the commands of
 * private and group sessions, up to dateTag.
 */
public class OfflineMessage {

    private String dateTag;
    private List<HistoryMessage> historyRevokes;
    private List<HistorySession> privateCommands;
    private List<HistorySession> groupCommands;

    public static OfflineMessage fill(JSONObject jo) {
        OfflineMessage o = new OfflineMessage();
        String receiver = jo.optString("receiver");
        if (!jo.isNull("dateTag")) {
            o.dateTag = jo.optString("dateTag");
        }
        if (!jo.isNull("revokes")) {
            o.historyRevokes = HistoryMessage.fillList(jo.optJSONArray("revokes"), receiver);
        }
        if (!jo.isNull("chat")) {
            o.privateCommands = HistorySession.fillList(jo.optJSONArray("chat"), "qim", receiver);
        }
        if (!jo.isNull("groupchat")) {
            o.groupCommands = HistorySession.fillList(jo.optJSONArray("groupchat"), "qim", receiver);
        }
        return o;
    }

    public String getDateTag() {
        return dateTag;
    }

    public List<HistoryMessage> getHistoryRevokes() {
        return historyRevokes;
    }

    public List<HistorySession> getPrivateCommands() {
        return privateCommands;
    }

    public List<HistorySession> getGroupCommands() {
        return groupCommands;
    }
}
