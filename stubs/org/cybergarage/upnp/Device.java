/*
 * Stand-in for org.cybergarage.upnp.Device of the UPnP library, as this code uses it (the served
 * library lacks the members the code calls): a device's key (its UDN) and its friendly name.
 */
package org.cybergarage.upnp;

public class Device {
    private String udn;
    private String friendlyName;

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
}
