/*
 * Models a device-list IQ payload whose element is named "devices" in the "jabber:iq:devices"
 * namespace. Device entries are collected in a list that is created lazily. getChildElementXML
 * produces the element's open and close tags with the namespace attribute.
 */
package com.iqiyi.hcim.xmpp.packet;

import java.util.ArrayList;
import java.util.List;

public class DevicesIQ {

    /**
     * The "devices" element name.
     */
    public static final String ELEMENT_NAME = "devices";

    /**
     * The "devices" namespace instruction qualifier.
     */
    public static final String NAMESPACE = "jabber:iq:devices";

    /**
     * Stays null until the first addDevice, so getDevices returns null before then. After that it
     * returns the live list itself.
     */
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * Creates the list on first use. Null and duplicate items are appended as given.
     */
    public void addDevice(Device item) {
        if (devices == null) {
            devices = new ArrayList<Device>();
        }
        devices.add(item);
    }


    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        // Produces <devices xmlns="jabber:iq:devices"> here and the matching close tag below.
        buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");


        buf.append("</").append(ELEMENT_NAME).append(">");
        return buf.toString();
    }

    /**
     * Mutable holder for one device's OS, device string and device name, all set by the
     * constructor and changeable by setters.
     */
    public static class Device {
        private String os;
        private String device;
        private String devicename;

        public Device(String os, String device, String devicename) {
            this.os = os;
            this.device = device;
            this.devicename = devicename;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getDevicename() {
            return devicename;
        }

        public void setDevicename(String devicename) {
            this.devicename = devicename;
        }
    }


}
