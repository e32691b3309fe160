/*
 * Stand-in for org.cybergarage.upnp.Device of the UPnP library, as this code uses it (the served
 * library lacks the members the code calls): a device's key (its UDN), its friendly name, and the
 * fields the push service sets on a TV it learns of over IM.
 */
package org.cybergarage.upnp;

public class Device {
    private String udn;
    private String friendlyName;
    private int deviceMode;
    private String imId;
    private String tvguoSN;
    private int qiyiDeviceVersion;
    private int tvguoFeatureBitmap;
    private long tvguoMarketChannel;
    private String tvguoPCBA;

    public void setUDN(String udn) {
        this.udn = udn;
    }

    public String getDeviceKey() {
        return udn;
    }

    public void setInternalFriendlyName(String name) {
        this.friendlyName = name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setDeviceMode(int deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImId() {
        return imId;
    }

    public void setTvguoSN(String sn) {
        this.tvguoSN = sn;
    }

    public void setQiyiDeviceVersion(int version) {
        this.qiyiDeviceVersion = version;
    }

    public void setTvguoFeatureBitmap(int bitmap) {
        this.tvguoFeatureBitmap = bitmap;
    }

    public void setTvguoMarketChannel(long channel) {
        this.tvguoMarketChannel = channel;
    }

    public void setTvguoPCBA(String pcba) {
        this.tvguoPCBA = pcba;
    }
}
