/*
 * Group profile record converted to and from JSON. fill builds one from a JSON object and copies
 * only keys that are present and non-null. toJson writes it back out and skips unset fields.
 * Setters return the instance so calls can be chained.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONObject;

public class BaseGroup {
    private String avatarUrl;
    private String description;
    private String gid;
    private String master;
    private int memberCapability;
    private int memberCount;
    private String nickname;

    /**
     * Fields whose key is missing or JSON null keep their defaults: null for strings and 0 for the
     * two counts.
     */
    public static BaseGroup fill(JSONObject jo) {
        BaseGroup o = new BaseGroup();
        if (!jo.isNull("gid")) {
            o.setGid(jo.optString("gid"));
        }
        if (!jo.isNull("avatarUrl")) {
            o.setAvatarUrl(jo.optString("avatarUrl"));
        }
        if (!jo.isNull("nickname")) {
            o.setNickname(jo.optString("nickname"));
        }
        // Both "introduce" and "description" feed the description field. Because "description" is
        // read later, it wins when both keys are present; for example, introduce=a with
        // description=b yields b.
        if (!jo.isNull("introduce")) {
            o.setDescription(jo.optString("introduce"));
        }
        if (!jo.isNull("memberCapability")) {
            o.setMemberCapability(jo.optInt("memberCapability"));
        }
        if (!jo.isNull("memberCount")) {
            o.setMemberCount(jo.optInt("memberCount"));
        }
        if (!jo.isNull("master")) {
            o.setMaster(jo.optString("master"));
        }
        if (!jo.isNull("description")) {
            o.setDescription(jo.optString("description"));
        }
        return o;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public BaseGroup setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseGroup setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getGid() {
        return gid;
    }

    public BaseGroup setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public String getMaster() {
        return master;
    }

    public BaseGroup setMaster(String master) {
        this.master = master;
        return this;
    }

    public int getMemberCapability() {
        return memberCapability;
    }

    public BaseGroup setMemberCapability(int memberCapability) {
        this.memberCapability = memberCapability;
        return this;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public BaseGroup setMemberCount(int memberCount) {
        this.memberCount = memberCount;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public BaseGroup setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    /**
     * 转换为json
     */
    public String toJson() {
        // result stays null if any put throws, because the catch block is empty and the method
        // returns result unchanged.
        JSONObject jsonObject = new JSONObject();
        String result = null;
        try {
            // gid is written without a null check, unlike the optional fields below.
            jsonObject.put("gid", gid);
            if (nickname != null) {
                jsonObject.put("nickname", nickname);
            }
            if (avatarUrl != null) {
                jsonObject.put("avatarUrl", avatarUrl);
            }
            if (description != null) {
                jsonObject.put("description", description);
            }
            // A capability of 0 counts as unset and is left out. memberCount is not written by
            // this method.
            if (memberCapability != 0) {
                jsonObject.put("memberCapability", memberCapability);
            }
            if (master != null) {
                jsonObject.put("master", master);
            }

            result = jsonObject.toString();
        } catch (Exception e) {
        }
        return result;
    }
}
