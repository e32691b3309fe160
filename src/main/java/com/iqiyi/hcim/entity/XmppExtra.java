/*
 * Collects device and client details sent with an XMPP login and turns them into JSON. Every
 * constructor calls init first, which reads the unique device id and the client version from the
 * HCSDK config, so the SDK must be configured before an instance is created. Setters may override
 * those values afterwards. toJson writes the device model and adds each other key only when its
 * value is non-empty or non-null.
 */
package com.iqiyi.hcim.entity;

import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCSDK;

import org.json.JSONObject;

/**
 * 额外的信息
 */
public class XmppExtra {

    private String deviceId;
    private String deviceName;
    private String pushDeviceId;
    private LoginBy loginBy;
    private String version;

    public XmppExtra() {
        init();
    }

    @Deprecated
    public XmppExtra(LoginBy loginBy) {
        init();
        this.loginBy = loginBy;
    }

    @Deprecated
    public XmppExtra(LoginBy loginBy, String pushDeviceId) {
        init();
        this.loginBy = loginBy;
        this.pushDeviceId = pushDeviceId;
    }

    /**
     * Overwrites deviceId and version, which is why the deprecated constructors call it before
     * assigning their own arguments.
     */
    private void init() {
        deviceId = HCSDK.getInstance().getConfig().getUniqueId();
        version = HCSDK.getInstance().getConfig().getClientVersion();
    }

    public String getVersion() {
        return version;
    }

    public XmppExtra setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public XmppExtra setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public LoginBy getLoginBy() {
        return loginBy;
    }

    public XmppExtra setLoginBy(LoginBy loginBy) {
        this.loginBy = loginBy;
        return this;
    }


    public String getPushDeviceId() {
        return pushDeviceId;
    }

    public XmppExtra setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public XmppExtra setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * Returns the JSON text, so logging an instance prints the device details.
     */
    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_model", Build.MODEL);
            if (!TextUtils.isEmpty(deviceName)) jsonObject.put("device_name", deviceName);
            if (!TextUtils.isEmpty(deviceId)) jsonObject.put("device_id", deviceId);
            if (!TextUtils.isEmpty(pushDeviceId)) jsonObject.put("push_device", pushDeviceId);
            // loginBy is sent by its enum constant name, "auto" or "manual", so renaming a
            // constant changes the value sent.
            if (loginBy != null) jsonObject.put("loginby", loginBy.name());
            if (!TextUtils.isEmpty(version)) jsonObject.put("version", version);
            // qypid is not stored in the object but read from the config on each call, so later
            // config changes appear in the output.
            String qypid = HCSDK.INSTANCE.getConfig().getQypid();
            if (!TextUtils.isEmpty(qypid)) jsonObject.put("qypid", qypid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public enum LoginBy {
        /**
         * 自动登录
         */
        auto,
        /**
         * 手动登录
         */
        manual,
    }
}
