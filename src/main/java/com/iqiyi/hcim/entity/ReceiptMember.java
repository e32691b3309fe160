/*
 * Builds a ReceiptMember from JSON that groups user ids by receipt status under the keys "0", "1"
 * and "2". These map to the initial, send and read member lists. Each list stays null until its
 * first id is added through the matching add method, so a getter returns null when no members were
 * reported for that status.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptMember {

    // 未回执成员
    private List<Long> initStatusMember;
    // 已读成员
    private List<Long> readStatusMember;
    // 送达成员
    private List<Long> sendStatusMember;

    /**
     * jo must not be null. For example, {"0":[7,8],"2":[9]} fills initStatusMember with 7 and 8
     * and readStatusMember with 9, and leaves sendStatusMember null.
     */
    public static ReceiptMember fill(JSONObject jo) {
        ReceiptMember o = new ReceiptMember();
        if (!jo.isNull("0")) {
            JSONArray initJsonArr = jo.optJSONArray("0");
            for (int i = 0; i < initJsonArr.length(); i++) {
                // optLong gives 0 for an element that cannot be converted to a number, so such an
                // element appears as id 0.
                o.addInitStatusMember(initJsonArr.optLong(i));
            }
        }
        if (!jo.isNull("1")) {
            JSONArray sendJsonArr = jo.optJSONArray("1");
            for (int i = 0; i < sendJsonArr.length(); i++) {
                o.addSendStatusMember(sendJsonArr.optLong(i));
            }
        }
        if (!jo.isNull("2")) {
            JSONArray readJsonArr = jo.optJSONArray("2");
            for (int i = 0; i < readJsonArr.length(); i++) {
                o.addReadStatusMember(readJsonArr.optLong(i));
            }
        }
        return o;
    }

    public List<Long> getInitStatusMember() {
        return initStatusMember;
    }

    /**
     * Stores the caller's list reference directly, so later add calls append to that same list.
     */
    public ReceiptMember setInitStatusMember(List<Long> initStatusMember) {
        this.initStatusMember = initStatusMember;
        return this;
    }

    /**
     * Creates the list on the first add. Duplicate ids are kept.
     */
    public ReceiptMember addInitStatusMember(long userId) {
        if (initStatusMember == null) {
            initStatusMember = new ArrayList<>();
        }
        initStatusMember.add(userId);
        return this;
    }

    public List<Long> getReadStatusMember() {
        return readStatusMember;
    }

    public ReceiptMember setReadStatusMember(List<Long> readStatusMember) {
        this.readStatusMember = readStatusMember;
        return this;
    }

    public ReceiptMember addReadStatusMember(long userId) {
        if (readStatusMember == null) {
            readStatusMember = new ArrayList<>();
        }
        readStatusMember.add(userId);
        return this;
    }

    public List<Long> getSendStatusMember() {
        return sendStatusMember;
    }

    public ReceiptMember setSendStatusMember(List<Long> sendStatusMember) {
        this.sendStatusMember = sendStatusMember;
        return this;
    }

    public ReceiptMember addSendStatusMember(long userId) {
        if (sendStatusMember == null) {
            sendStatusMember = new ArrayList<>();
        }
        sendStatusMember.add(userId);
        return this;
    }
}
