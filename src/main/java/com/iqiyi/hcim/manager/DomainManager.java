/*
 * Resolves the connector, api and history hosts the SDK talks to, held together in a HostValues
 * and cached in the static sDomain. The three public host getters, and update, all go through
 * getDomain. getDomain returns defaults unless backup is permitted, which means a hotchat or tvguo
 * service with backup allowed; when permitted and outside demo mode, it loads the cache lazily
 * from preferences. update asks the config api for balanced hosts, sending the current connector,
 * and on success persists the raw data and replaces sDomain, so later getters return the new
 * hosts. Defaults come first from a complete debug host map, then from the open-app auth hosts,
 * then from the service name.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Domain;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.http.ResponseParser;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves the connector, api and history hosts for the current service.
 * When backup is permitted, the hosts are fetched from the config api and cached locally;
 * otherwise the default hosts are used.
 *
 * see method {@link #getInstance()}{@link #update()} {@link #currentDomain()}
 * {@link #connector()} {@link #history()} {@link #api()}
 */

public class DomainManager {

    private static class Singleton {
        private static DomainManager INSTANCE = new DomainManager();
    }

    public static DomainManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * fetch the latest balanced domain from config api, update it if requested succeed.
     *
     * @return true if update succeed, false otherwise.
     */
    public boolean update() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        // This is the same gate getDomain uses: without permission nothing is fetched and false is
        // returned.
        if (!isPermit(config.isAllowBackup())) {
            return false;
        }
        String ip = getDomain().connector;
        String api;
        if (isTVGuo()) {
            api = "tv-im.example";
        } else {
            api = "im-api.example";
        }
        String url = String.format("https://%s/apis/public/hosts/dc?domain=%s&ip=%s",
                api, config.getServiceName(), ip);
        L.d("DomainManager update, url: " + url);
        String httpResp = HttpUtils.doGetRequestForString(url);
        L.d("DomainManager update, res: " + httpResp);
        // Any exception from here on, such as a response that is not valid JSON, is caught below
        // and yields false.
        try {
            JSONObject jsonResp = new JSONObject(httpResp);
            HttpResult<HostValues> httpResult = HttpResult.fill(jsonResp, new ResponseParser<HostValues>() {
                @Override
                public HostValues parse(String data) {
                    return parseJson(data);
                }
            });
            if (!httpResult.isSuccess()) {
                return false;
            }
            // A successful result without a body still returns true but leaves preferences and the
            // cache as they were. The raw data string is stored so that getDomain can parse it
            // again whenever sDomain is null. Parsed hosts are not checked here; an empty
            // connector is replaced by defaults on the next getDomain call while backup stays
            // permitted.
            if (httpResult.getBody() != null) {
                HCPrefUtils.setDomain(HCSDK.INSTANCE.getSDKContext(), httpResult.getData());
                sDomain = httpResult.getBody();
            }
            return true;
        } catch (Exception e) {
            L.w(e);
        }
        return false;
    }

    public boolean isSns() {
        return Domain.SNS.equals(currentDomain());
    }

    public boolean isHotchat() {
        return Domain.HOTCHAT.equals(currentDomain());
    }

    public boolean isTVGuo() {
        return Domain.TVGUO.equals(currentDomain());
    }

    private static class HostValues {
        private String connector;
        private String api;
        private String history;
    }

    /**
     * Any exception while reading the service name falls back to SNS, so the is* checks do not
     * throw on that path.
     */
    Domain currentDomain() {
        try {
            String serviceName = HCSDK.INSTANCE.getConfig().getServiceName();
            return Domain.nameOf(serviceName);
        } catch (Exception e) {
            return Domain.SNS;
        }
    }

    /**
     * Returns null for empty or malformed JSON. Missing keys become empty strings through
     * optString, so callers must test connector for emptiness, as getDomain does.
     */
    private HostValues parseJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                HostValues values = new HostValues();
                JSONObject jsonObject = new JSONObject(json);
                values.connector = jsonObject.optString("connector");
                values.api = jsonObject.optString("api");
                values.history = jsonObject.optString("history");
                return values;
            }
        } catch (JSONException e) {
            L.w(e);
        }
        return null;
    }

    /**
     * Process-wide cache of the resolved hosts, shared by all getters and replaced by update; it
     * stays null until the first getDomain call or successful update.
     */
    private static HostValues sDomain;

    /**
     * 1. if backup is permitted (hotchat or tvguo with backup allowed) and not in demo,
     *    return the local balanced or default domain.
     * 2. otherwise return the default domain.
     */
    private HostValues getDomain() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        // When backup is not permitted, defaults are rebuilt and stored on every call, so a cache
        // left from an earlier permitted state is discarded.
        if (!isPermit(config.isAllowBackup())) {
            sDomain = getDefaultDomain();
            return sDomain;
        }
        Context context = HCSDK.INSTANCE.getSDKContext();
        // Demo mode returns fresh defaults without reading or changing the cache or preferences.
        if (EnvironmentHelper.isDemo(context)) {
            return getDefaultDomain();
        }
        if (sDomain == null) {
            String localDomainJson = HCPrefUtils.getDomain(context);
            L.d("DomainManager localDomainJson: " + localDomainJson);
            HostValues hostValues = parseJson(localDomainJson);
            // Example: stored JSON holding only an api key parses to an empty connector, so the
            // whole entry is replaced by defaults instead of mixing hosts from two sources.
            if (hostValues == null || TextUtils.isEmpty(hostValues.connector)) {
                hostValues = getDefaultDomain();
            }
            sDomain = hostValues;
        } else if (TextUtils.isEmpty(sDomain.connector)) {
            L.d("DomainManager connector is empty");
            sDomain = getDefaultDomain();
        }
        return sDomain;
    }

    /**
     * These are the keys the config host map must supply; isDebugHostValid requires all three to
     * be non-empty before the map overrides the built-in hosts.
     */
    public static final String DEBUG_HOST_CONNECTOR = "connector";
    public static final String DEBUG_HOST_HISTORY = "history";
    public static final String DEBUG_HOST_API = "api";

    private static final String[] DEBUG_HOST_KEYS = new String[]{
        DEBUG_HOST_CONNECTOR, DEBUG_HOST_HISTORY, DEBUG_HOST_API
    };

    /**
     * A null map, or any missing or empty key, rejects the whole map, so a partial override never
     * applies.
     */
    private boolean isDebugHostValid(Map<String, String> map) {
        if (map != null) {
            for (String hostKey : DEBUG_HOST_KEYS) {
                String hostValue = map.get(hostKey);
                if (TextUtils.isEmpty(hostValue)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private HostValues getDefaultDomain() {
        HostValues hostValues = new HostValues();
        HCConfig config = HCSDK.INSTANCE.getConfig();
        Map<String, String> hostMap = config.getHostMap();
        if (isDebugHostValid(hostMap)) {
            hostValues.api = hostMap.get(DEBUG_HOST_API);
            hostValues.connector = hostMap.get(DEBUG_HOST_CONNECTOR);
            hostValues.history = hostMap.get(DEBUG_HOST_HISTORY);
            return hostValues;
        }

        // Open-app authentication uses the open-platform hosts whatever the service name is.
        boolean isOpenPlatform = Connector.SaslType.OPEN_APP.equals(config.getAuthType());
        if (isOpenPlatform) {
            hostValues.connector = EnvironmentHelper.getOpenAuthHost();
            hostValues.history = EnvironmentHelper.getOpenHistoryHost();
            hostValues.api = EnvironmentHelper.getOpenApiHost();
        } else {
            String serviceName = config.getServiceName();
            // HOTCHAT and TVGUO differ from the default only in the connector; ITALK is the only
            // case with its own history and api hosts.
            switch (Domain.nameOf(serviceName)) {
                case HOTCHAT:
                    hostValues.connector = EnvironmentHelper.getHotchatImHost();
                    hostValues.history = EnvironmentHelper.getHistoryHost();
                    hostValues.api = EnvironmentHelper.getApiHost();
                    break;
                case ITALK:
                    hostValues.connector = EnvironmentHelper.getItalkImHost();
                    hostValues.history = EnvironmentHelper.getItalkHistoryHost();
                    hostValues.api = EnvironmentHelper.getItalkApiHost();
                    break;
                case TVGUO:
                    hostValues.connector = EnvironmentHelper.getTvguoImHost();
                    hostValues.history = EnvironmentHelper.getHistoryHost();
                    hostValues.api = EnvironmentHelper.getApiHost();
                    break;
                default:
                    hostValues.connector = EnvironmentHelper.getImHost();
                    hostValues.history = EnvironmentHelper.getHistoryHost();
                    hostValues.api = EnvironmentHelper.getApiHost();
            }
        }
        return hostValues;
    }

    /**
     * return the connector of current app.
     */
    public String connector() {
        return getDomain().connector;
    }

    /**
     * return api of current app.
     */
    public String api() {
        return getDomain().api;
    }

    /**
     * return history of current app.
     */
    public String history() {
        return getDomain().history;
    }

    /**
     * Example: a tvguo service with backup disallowed gets false here, so update does nothing and
     * getDomain always returns defaults.
     */
    private boolean isPermit(boolean allowBackup) {
        return (isHotchat() || isTVGuo()) && allowBackup;
    }

    private boolean isConnectorOnly() {
        return isTVGuo();
    }

}
