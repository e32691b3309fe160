/*
 * Turns a host name into the IP address used to connect, but only when the current domain is the
 * hotchat one; for any other domain the host is returned unchanged. The address comes from a small
 * state machine that HostBean passes through: DNS resolution, a check against a per-domain list of
 * known IPs, a check against a fixed QA list, and a check with the server. When these fail it
 * falls back to a cached IP or to a random known IP. The chosen IP is then merged into a cached
 * list in preferences. Known IP lists live in a static map that init, and any server-returned
 * list, can replace.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.constants.Domain;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.VerifiedHost;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public enum HostAddressManager {

    INSTANCE;

    /**
     * Always true, so every debug call logs.
     */
    private static final boolean DEBUG = true;
    // Default known IP list
    private static List<String> sDefaultIpList = new ArrayList<String>() {{
        add("203.0.113.1");
        add("203.0.113.2");
        add("203.0.113.3");
        add("203.0.113.4");
        add("203.0.113.5");
        add("203.0.113.6");
        add("203.0.113.7");
        add("203.0.113.8");
    }};

    // Known IP lists per domain
    private static Map<Domain, List<String>> sKnownIpMap = new HashMap<Domain, List<String>>() {{
        put(Domain.SNS, sDefaultIpList);
        put(Domain.HOTCHAT, new ArrayList<String>() {{
            add("203.0.113.9");
            add("203.0.113.10");
            add("203.0.113.11");
            add("203.0.113.12");
            add("203.0.113.13");
            add("203.0.113.14");
            add("203.0.113.15");
            add("203.0.113.16");
            add("203.0.113.17");
            add("203.0.113.18");
        }});
    }};

    private Domain mDomain;
    private Context mContext;

    public void init(Context context) {
        INSTANCE.mContext = context;
        // The domain is captured once here; later lookups use this value even if DomainManager
        // switches domain.
        INSTANCE.mDomain = DomainManager.getInstance().currentDomain();

        String verifiedIp = HCPrefUtils.getVerifiedIpArray(context);
        // On first use the known list is seeded into preferences; afterwards the stored verified
        // list replaces the in-memory list for this domain.
        if (TextUtils.isEmpty(verifiedIp)) {
            JSONArray jsonArray = new JSONArray(sKnownIpMap.get(mDomain));
            HCPrefUtils.setVerifiedIpArray(context, jsonArray.toString());
        } else {
            updateMemoryList(mDomain, verifiedIp);
        }
    }

    public String getIpAddress(String host) {
        try {
            if (!DomainManager.getInstance().isHotchat()) {
                return host;
            }

            HostBean bean = new HostBean();
            bean.host = host;
            HostBean resultBean = iteratorHandle(bean);
            // Reached only if the state machine finishes, so on any exception the original host is
            // returned.
            host = resultBean.ip;
        } catch (Exception e) {
            L.e("HostAddressManager getIpAddress", e);
        }

        return host;
    }

    private static void updateMemoryList(Domain domain, String ipListStr) {
        try {
            JSONArray jsonArray = new JSONArray(ipListStr);
            List<String> list = new ArrayList<String>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                list.add(jsonArray.optString(i));
            }
            // Runs only when the JSON parses; on a parse error the previous list is kept.
            sKnownIpMap.put(domain, list);
        } catch (JSONException e) {
            L.e("HostAddressManager updateMemoryList", e);
        }
    }

    private static HostBean iteratorHandle(HostBean bean) {
        // Each handler sets the next state, and every path reaches DONE. The longest path is
        // PARSE, KNOWN, QA_ENV, VERIFY, CACHE, FINAL, which makes six handle calls.
        while (true) {
            if (bean.state == HostState.DONE) {
                return bean;
            }

            bean = bean.state.handle(bean);
        }
    }

    /**
     * Resolves the host to an IP address.
     *
     * @return the IP, or null on failure
     */
    private static String parseIp(String host) {
        String ip;
        try {
            InetAddress address = InetAddress.getByName(host);
            ip = address.getHostAddress();
            return ip;
        } catch (IOException e) {
            L.e("HostAddressManager parseIp", e);
        }

        return null;
    }

    private static boolean isKnownIp(HostBean bean) {
        boolean res = false;
        try {
            res = getKnownIpList().contains(bean.ip);
        } catch (Exception e) {
            L.e("HostAddressManager isKnownIp", e);
        }
        return res;
    }

    /**
     * A match leads straight to DONE, skipping FINAL, so a QA IP is never written to the cached
     * list.
     */
    private static boolean isQaKnownIp(HostBean bean) {
        boolean res = false;
        try {
            List<String> debugIpList = new ArrayList<String>() {{
                add("203.0.113.19");
                add("203.0.113.20");
                add("10.153.194.138");
                add("10.15.211.163");
            }};
            res = debugIpList.contains(bean.ip);
        } catch (Exception e) {
            L.e("HostAddressManager isQaKnownIp", e);
        }
        return res;
    }


    /**
     * Verifies the IP with the server and stores any returned IP list.
     *
     * @param bean
     * @return true if the IP is verified
     */
    private static boolean isVerifiedIp(HostBean bean) {
        boolean res = false;

        try {
            VerifiedHost verifiedHost = HCHttpActions.verifyIp(bean.host,
                    bean.ip);

            List<String> ipList = verifiedHost.getIpList();
            // A non-empty list returned by the server is stored, the cache is cleared and the
            // in-memory list replaced, whether or not the IP itself was verified.
            if (ipList != null && !ipList.isEmpty()) {
                // Store the verified IP list
                HCPrefUtils.setVerifiedIpArray(INSTANCE.mContext,
                        new JSONArray(ipList).toString());
                // Clear cached IPs
                HCPrefUtils.setCachedIpArray(INSTANCE.mContext, "");
                // Update the in-memory known IPs
                sKnownIpMap.put(INSTANCE.mDomain, ipList);
            }

            // Any exception, including a network failure, leaves this false, which sends the bean
            // to CACHE.
            res = verifiedHost.isVerify();
        } catch (Exception e) {
            L.e("HostAddressManager isVerifiedIp", e);
        }
        return res;
    }

    private static String getCachedIp() {

        try {
            String ipJson = HCPrefUtils.getCachedIpArray(INSTANCE.mContext);
            if (!TextUtils.isEmpty(ipJson)) {
                JSONArray jsonArray = new JSONArray(ipJson);
                if (jsonArray.length() != 0) {
                    // Takes the first stored entry; since merging goes through a HashSet, that is
                    // not necessarily the oldest or newest IP.
                    return jsonArray.getString(0);
                }
            }
        } catch (Throwable e) {
            L.e("HostAddressManager getCachedIpArray", e);
        }

        return null;
    }

    /**
     * Adds the IP to the cached IP list.
     *
     * @param ip IP to add
     */
    private static void updateCachedIp(String ip) {
        try {
            // Uses the SDK context here, whereas reads and writes elsewhere use the context given
            // to init.
            Context context = HCSDK.INSTANCE.getSDKContext();
            String cachedIpStr = HCPrefUtils.getCachedIpArray(context);
            cachedIpStr = mergeIp(cachedIpStr, ip);
            HCPrefUtils.setCachedIpArray(context, cachedIpStr);
        } catch (Throwable e) {
            L.e("HostAddressManager updateCachedIp", e);
        }
    }

    private static String randomKnownIp() {
        String ip;

        try {
            List<String> ipList = getKnownIpList();
            // An empty list makes nextInt(0) throw, which falls back to the first default IP.
            ip = ipList.get(new Random().nextInt(ipList.size()));
        } catch (Throwable e) {
            L.e("HostAddressManager randomKnownIp", e);
            ip = sDefaultIpList.get(0);
        }

        return ip;
    }

    private static List<String> getKnownIpList() {

        // Falls back to the default list for a domain with no entry.
        if (sKnownIpMap.containsKey(INSTANCE.mDomain)) {
            return sKnownIpMap.get(INSTANCE.mDomain);
        }
        return sDefaultIpList;
    }

    /**
     * Merges the JSON array entries and the values into a list without duplicates.
     */
    private static List<String> mergeToList(JSONArray jsonArray, Collection<String> values) {
        // Deduplication through a HashSet drops the original order, so ["a"] merged with "b"
        // yields a and b in an unspecified order.
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            String value = jsonArray.optString(i);
            set.add(value);
        }

        if (values != null) {
            set.addAll(values);
        }
        return new ArrayList<String>(set);
    }

    /**
     * Merges the IPs into the JSON array string.
     *
     * @return merged JSON array string, or an empty array on parse failure
     */
    private static String mergeIp(String json, String... ip) {
        String merged;
        try {
            // An empty or null string starts a new array. A malformed one fails to parse, and the
            // result becomes "[]", dropping the earlier entries.
            JSONArray jsonArray = TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json);
            List<String> list = mergeToList(jsonArray, Arrays.asList(ip));
            merged = new JSONArray(list).toString();
        } catch (JSONException e) {
            L.e("HostAddressManager mergeIp", e);
            merged = new JSONArray().toString();
        }

        return merged;
    }

    private static void debug(String log) {
        if (DEBUG) {
            L.d("HostAddressManager " + log);
        }
    }

    private class HostBean {

        String host;
        String ip;
        /**
         * Every lookup starts from DNS resolution.
         */
        HostState state = HostState.PARSE;
    }

    /**
     * Steps for resolving a host to an IP.
     */
    private enum HostState {

        /**
         * Resolve the host by DNS.
         */
        PARSE {
            @Override
            HostBean handle(HostBean bean) {
                bean.ip = parseIp(bean.host);
                boolean res = !TextUtils.isEmpty(bean.ip);

                debug("parse"+", res: " + res + " ip: " + bean.ip);
                // An empty or failed resolution skips the known, QA and server checks and goes
                // straight to the cache.
                bean.state = res ? KNOWN : CACHE;
                return bean;
            }
        },

        /**
         * Check against the known IP list.
         */
        KNOWN {
            @Override
            HostBean handle(HostBean bean) {
                boolean res = isKnownIp(bean);
                debug("known" + ", res: " + res + " ip: " + bean.ip);
                bean.state = res ? FINAL : QA_ENV;
                return bean;
            }
        },

        /**
         * Check against the QA environment IPs.
         */
        QA_ENV {
            @Override
            HostBean handle(HostBean bean) {
                boolean res = isQaKnownIp(bean);
                debug("qaenv" + ", res: " + res + " ip: " + bean.ip);
                // A QA match ends at DONE without caching; anything else is checked with the
                // server.
                bean.state = res ? DONE : VERIFY;
                return bean;
            }
        },

        /**
         * Verify the IP with the server.
         */
        VERIFY {
            @Override
            HostBean handle(HostBean bean) {
                boolean res = isVerifiedIp(bean);
                debug("valid" + ", res: " + res + " ip: " + bean.ip);
                // A rejected IP is replaced in CACHE by a cached or random known IP.
                bean.state = res ? FINAL : CACHE;
                return bean;
            }
        },

        /**
         * Use a cached IP, or a random known IP if none is cached.
         */
        CACHE {
            @Override
            HostBean handle(HostBean bean) {
                bean.ip = getCachedIp();
                boolean res = !TextUtils.isEmpty(bean.ip);
                if (!res) {
                    bean.ip = randomKnownIp();
                }
                debug("cache, res: " + res + " ip: " + bean.ip);

                // Always moves to FINAL, so even a fallback IP is added to the cached list.
                bean.state = FINAL;
                return bean;
            }
        },

        FINAL {
            @Override
            HostBean handle(HostBean bean) {
                // Merges the chosen IP into the stored cache, so it becomes a candidate for later
                // fallbacks.
                updateCachedIp(bean.ip);
                bean.state = DONE;
                debug("final, ip: " + bean.ip);
                return bean;
            }
        },

        DONE {
            @Override
            HostBean handle(HostBean bean) {
                // Terminal state; iteratorHandle returns before calling this.
                return bean;
            }
        };

        abstract HostBean handle(HostBean bean);
    }

}
