/*
 * User profile record mapped to and from JSON. fill builds one keyed by uid from a JSON object,
 * and toJson writes back only the fields that are set. Setters return the instance for chaining.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUser {

    private String uid;

    private String avatarUrl;
    private String nickname;
    private String introduction;
    private String other;


    /**
     * uid is the only constructor argument; setUid can still replace it.
     */
    public BaseUser(String uid) {
        this.uid = uid;
    }

    public static BaseUser fill(JSONObject jo){
        // Returns null when uid is missing or JSON null, so callers must check the result. Other
        // keys are copied only when present and non-null.
        BaseUser o = null;
        if(!jo.isNull("uid")){
            o = new BaseUser(jo.optString("uid"));
            if(!jo.isNull("avatarUrl")){
                o.setAvatarUrl(jo.optString("avatarUrl"));
            }
            if(!jo.isNull("nickname")){
                o.setNickname(jo.optString("nickname"));
            }
            if(!jo.isNull("introduction")){
                o.setIntroduction(jo.optString("introduction"));
            }
            if(!jo.isNull("other")){
                o.setOther(jo.optString("other"));
            }
        }
        return o;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }

    public BaseUser setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public String getIntroduction() {
        return introduction;
    }

    public BaseUser setIntroduction(String introduction) {
        this.introduction = introduction;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public BaseUser setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getOther() {
        return other;
    }

    public BaseUser setOther(String other) {
        this.other = other;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public BaseUser setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /** 转换为json */
    public String toJson() {
        // Every field is optional here, so a user with nothing set serializes as "{}". A put
        // failure is printed, and the object built so far is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            if (uid != null) {
                jsonObject.put("uid", uid);
            }
            if (avatarUrl != null) {
                jsonObject.put("avatarUrl", avatarUrl);
            }
            if (nickname != null) {
                jsonObject.put("nickname", nickname);
            }
            if (introduction != null) {
                jsonObject.put("introduction", introduction);
            }
            if (other != null) {
                jsonObject.put("other", other);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
