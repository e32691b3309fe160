/*
 * Mutable settings holder for the SDK, filled through setters that return this so calls can be
 * chained. HCCommander reads the business (also sent as the domain), client version and unique id
 * from it. toString writes most fields to JSON and fill reads that JSON back into a fresh
 * instance; host, port, hostMap and processName are in neither, so they do not survive that round
 * trip. The deprecated httpSenderId accessors store nothing.
 */
package com.iqiyi.hcim.core.im;

import com.iqiyi.hcim.connector.Connector;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HCConfig {

    private String business;
    private String directory;
    @Deprecated
    private String host;
    @Deprecated
    private int port;
    private String serviceName;
    private String resource;
    private String clientVersion;
    /**
     * Sent as the source device id when kicking off another device.
     */
    private String uniqueId;
    /**
     * Kept in milliseconds; the setter converts from the caller's unit.
     */
    private long senderQueueTimeout;
    /**
     * Both flags default to true, and fill keeps that default when the key is absent or JSON null.
     */
    private boolean alwaysKeepAlive = true;
    private boolean offlineMessagesAutoReceive = true;
    // 是否开启调试模式
    private boolean debuggerEnable;
    private Connector.SaslType authType;
    private String qypid;
    private boolean allowBackup;
    /**
     * Not written by toString or read by fill, so it must be set again after restoring from JSON.
     */
    private Map<String, String> hostMap;
    // 当前进程的名字
    private String processName;

    public String getBusiness() {
        return this.business;
    }

    public HCConfig setBusiness(String business) {
        this.business = business;
        return this;
    }

    public String getDirectory() {
        return this.directory;
    }

    public HCConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    @Deprecated
    public String getHost() {
        return this.host;
    }

    @Deprecated
    public HCConfig setHost(String host) {
        this.host = host;
        return this;
    }

    @Deprecated
    public int getPort() {
        return this.port;
    }

    @Deprecated
    public HCConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public HCConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public boolean isDebuggerEnable() {
        return this.debuggerEnable;
    }

    public HCConfig setDebuggerEnable(boolean debuggerEnable) {
        this.debuggerEnable = debuggerEnable;
        return this;
    }

    public String getResource() {
        return this.resource;
    }

    public HCConfig setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public HCConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public HCConfig setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    /**
     * Always returns an empty string; the matching setter ignores its argument.
     */
    @Deprecated
    public String getHttpSenderId() {
        return "";
    }

    @Deprecated
    public HCConfig setHttpSenderId(String httpSenderId) {
        return this;
    }

    public long getSenderQueueTimeout() {
        return this.senderQueueTimeout;
    }

    /**
     * Example: setSenderQueueTimeout(5, TimeUnit.SECONDS) stores 5000.
     */
    public HCConfig setSenderQueueTimeout(long senderQueueTimeout, TimeUnit timeUnit) {
        this.senderQueueTimeout = timeUnit.toMillis(senderQueueTimeout);
        return this;
    }

    public boolean isAlwaysKeepAlive() {
        return this.alwaysKeepAlive;
    }

    public HCConfig setAlwaysKeepAlive(boolean alwaysKeepAlive) {
        this.alwaysKeepAlive = alwaysKeepAlive;
        return this;
    }

    public Connector.SaslType getAuthType() {
        return this.authType;
    }

    public HCConfig setAuthType(Connector.SaslType authType) {
        this.authType = authType;
        return this;
    }

    public boolean isOfflineMessagesAutoReceive() {
        return this.offlineMessagesAutoReceive;
    }

    public HCConfig setOfflineMessagesAutoReceive(boolean offlineMessagesAutoReceive) {
        this.offlineMessagesAutoReceive = offlineMessagesAutoReceive;
        return this;
    }

    public String getQypid() {
        return this.qypid;
    }

    public HCConfig setQypid(String qypid) {
        this.qypid = qypid;
        return this;
    }

    public boolean isAllowBackup() {
        return this.allowBackup;
    }

    public HCConfig setAllowBackup(boolean allowBackup) {
        this.allowBackup = allowBackup;
        return this;
    }

    public Map<String, String> getHostMap() {
        return this.hostMap;
    }

    public HCConfig setHostMap(Map<String, String> hostMap) {
        this.hostMap = hostMap;
        return this;
    }

    public String getProcessName() {
        return this.processName;
    }

    public HCConfig setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null string fields and an unset authType are left out of the output, since org.json
            // removes a key put with a null value; authType is written by its enum name.
            jsonObject.put("business", business)
                    .put("directory", directory)
                    .put("resource", resource)
                    .put("serviceName", serviceName)
                    .put("debuggerEnable", debuggerEnable)
                    .put("clientVersion", clientVersion)
                    .put("uniqueId", uniqueId)
                    .put("senderQueueTimeout", senderQueueTimeout)
                    .put("alwaysKeepAlive", alwaysKeepAlive)
                    .put("authType", authType == null ? null : authType.name())
                    .put("offlineMessagesAutoReceive", offlineMessagesAutoReceive)
                    .put("qypid", qypid)
                    .put("allowBackup", allowBackup);
        } catch (JSONException e) {
            // On failure the output may hold only the keys added before the exception.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * isNull is true for both a missing key and JSON null, so either case leaves the field at its
     * default.
     */
    public static HCConfig fill(JSONObject jo) {
        HCConfig o = new HCConfig();
        if (!jo.isNull("senderQueueTimeout")) {
            // Read back with MILLISECONDS because toString already wrote the converted value,
            // which avoids converting twice.
            o.setSenderQueueTimeout(jo.optLong("senderQueueTimeout"), TimeUnit.MILLISECONDS);
        }
        if (!jo.isNull("offlineMessagesAutoReceive")) {
            o.setOfflineMessagesAutoReceive(jo.optBoolean("offlineMessagesAutoReceive"));
        }
        if (!jo.isNull("resource")) {
            o.setResource(jo.optString("resource"));
        }
        if (!jo.isNull("qypid")) {
            o.setQypid(jo.optString("qypid"));
        }
        if (!jo.isNull("business")) {
            o.setBusiness(jo.optString("business"));
        }
        if (!jo.isNull("uniqueId")) {
            o.setUniqueId(jo.optString("uniqueId"));
        }
        if (!jo.isNull("serviceName")) {
            o.setServiceName(jo.optString("serviceName"));
        }
        if (!jo.isNull("alwaysKeepAlive")) {
            o.setAlwaysKeepAlive(jo.optBoolean("alwaysKeepAlive"));
        }
        if (!jo.isNull("debuggerEnable")) {
            o.setDebuggerEnable(jo.optBoolean("debuggerEnable"));
        }
        if (!jo.isNull("directory")) {
            o.setDirectory(jo.optString("directory"));
        }
        if (!jo.isNull("authType")) {
            // valueOf throws IllegalArgumentException for a name that is not a SaslType constant,
            // and that exception leaves fill uncaught.
            o.setAuthType(Connector.SaslType.valueOf(jo.optString("authType")));
        }
        if (!jo.isNull("clientVersion")) {
            o.setClientVersion(jo.optString("clientVersion"));
        }
        if (!jo.isNull("allowBackup")) {
            o.setAllowBackup(jo.optBoolean("allowBackup"));
        }
        return o;
    }

    @Deprecated
    public enum LoginType {
        manual,
        auto,
        other
    }
}
