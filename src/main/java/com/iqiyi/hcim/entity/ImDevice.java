/*
 * Plain holder for one device's identity and push details: device id, model, push token, push
 * device id, platform, alias and OS info. It does no parsing or validation; each setter stores the
 * value as given and returns this, so a device can be built in one chained expression.
 */
package com.iqiyi.hcim.entity;

public class ImDevice {

    // 设备唯一标识
    private String deviceId;

    // 机型
    private String deviceModel;

    // push-token
    private String pushToken;

    // 推送设备标识
    private String pushDeviceId;

    // 平台
    private String platform;

    // 设备别名
    private String deviceName;

    // 操作系统相关信息
    private String os;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * No check is made here, so null or empty values are kept as they are.
     */
    public ImDevice setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public ImDevice setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public String getPushDeviceId() {
        return pushDeviceId;
    }

    public ImDevice setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
        return this;
    }

    public String getPushToken() {
        return pushToken;
    }

    public ImDevice setPushToken(String pushToken) {
        this.pushToken = pushToken;
        return this;
    }

    public String getPlatform() {
        return platform;
    }

    public ImDevice setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ImDevice setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getOs() {
        return os;
    }

    public ImDevice setOs(String os) {
        this.os = os;
        return this;
    }
}
