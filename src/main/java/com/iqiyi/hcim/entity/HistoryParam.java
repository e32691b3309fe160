/*
 * Holds the paging query for one history fetch: a user or group id, a start position and a count.
 * fill and fillList read it from JSON, and toString writes it back as JSON, sending the uid when
 * it is set and the gid only when uid is 0.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryParam {

    private long uid;

    private long gid;

    private long start;

    private long num;

    public static HistoryParam fill(JSONObject jo) {
        HistoryParam o = new HistoryParam();
        if (jo.isNull("uid") == false) {
            o.setUid(jo.optLong("uid"));
        }
        if(jo.isNull("gid") == false) {
            o.setGid(jo.optLong("gid"));
        }
        if(jo.isNull("start") == false) {
            o.setStart(jo.optLong("start"));
        }
        if(jo.isNull("num") == false) {
            o.setNum(jo.optLong("num"));
        }
        return o;
    }

    public static List<HistoryParam> fillList(JSONArray ja) {
        List<HistoryParam> sqs = null;
        // Both a null and an empty array yield null rather than an empty list.
        if(null == ja || ja.length() == 0) {
            sqs = null;
        } else {
            sqs = new ArrayList<HistoryParam>();
            for (int i = 0; i < ja.length(); i++) {
                sqs.add(HistoryParam.fill(ja.optJSONObject(i)));
            }
        }
        return sqs;
    }

    public long getUid() {
        return uid;
    }

    public HistoryParam setUid(long uid) {
        this.uid = uid;
        // Setting a uid clears gid, so a later setGid is needed to target a group; fill sets uid
        // before gid, so a JSON object carrying both keeps both values.
        this.gid = 0;
        return this;
    }

    public long getGid() {
        return gid;
    }

    public HistoryParam setGid(long gid) {
        this.gid = gid;
        return this;
    }

    public long getStart() {
        return start;
    }

    public HistoryParam setStart(long start) {
        this.start = start;
        return this;
    }

    public long getNum() {
        return num;
    }

    public HistoryParam setNum(long num) {
        this.num = num;
        return this;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Example: uid 0 and gid 42 writes {"gid":42,...}; uid 7 writes only the uid, even
            // when gid is nonzero.
            if (uid == 0) {
                jsonObject.put("gid", gid);
            }else {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("start", start);
            jsonObject.put("num", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
