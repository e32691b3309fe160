/*
 * Parses read-receipt history from JSON: a group or user id, a list of receipt counts, and the
 * members who sent a group receipt. fill reads the groupReceipt and privateReceipt objects into
 * the same receiptCountList field through ReceiptCount.fillList and the groupReceiptMembers object
 * through ReceiptMember.fill; fillList applies fill to each array element.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryReceipt {

    private long groupId;

    private List<ReceiptCount> receiptCountList;

    private long userId;

    private ReceiptMember receiptMember;

    public static HistoryReceipt fill(JSONObject jo) {
        HistoryReceipt o = new HistoryReceipt();
        if (jo.isNull("gid") == false) {
            o.setGroupId(jo.optLong("gid"));
        }
        if (jo.isNull("uid") == false) {
            o.setUserId(jo.optLong("uid"));
        }
        // groupReceipt and privateReceipt share one field; when both keys are present,
        // privateReceipt is read second and its list replaces the group one.
        if(jo.isNull("groupReceipt") == false) {
            // optJSONObject returns null when the value is present but not a JSON object, and that
            // null is what ReceiptCount.fillList receives.
            JSONObject groupReceiptJson = jo.optJSONObject("groupReceipt");
            o.setReceiptCountList(ReceiptCount.fillList(groupReceiptJson));
        }
        if(jo.isNull("privateReceipt") == false) {
            JSONObject privateReceiptJson = jo.optJSONObject("privateReceipt");
            o.setReceiptCountList(ReceiptCount.fillList(privateReceiptJson));
        }
        if(jo.isNull("groupReceiptMembers") == false){
            JSONObject receiptMembersJson = jo.optJSONObject("groupReceiptMembers");
            o.setReceiptMember(ReceiptMember.fill(receiptMembersJson));
        }
        return o;
    }

    public static List<HistoryReceipt> fillList(JSONArray ja) {
        List<HistoryReceipt> sqs = null;
        // A null or empty array yields null, not an empty list.
        if(null == ja || ja.length() == 0) {
            sqs = null;
        } else {
            sqs = new ArrayList<HistoryReceipt>();
            for (int i = 0; i < ja.length(); i++) {
                sqs.add(HistoryReceipt.fill(ja.optJSONObject(i)));
            }
        }
        return sqs;
    }

    public long getGroupId() {
        return groupId;
    }

    public HistoryReceipt setGroupId(long groupId) {
        this.groupId = groupId;
        return this;
    }

    public List<ReceiptCount> getReceiptCountList() {
        return receiptCountList;
    }

    public HistoryReceipt setReceiptCountList(List<ReceiptCount> receiptCountList) {
        this.receiptCountList = receiptCountList;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public HistoryReceipt setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public ReceiptMember getReceiptMember() {
        return receiptMember;
    }

    public HistoryReceipt setReceiptMember(ReceiptMember receiptMember) {
        this.receiptMember = receiptMember;
        return this;
    }
}
