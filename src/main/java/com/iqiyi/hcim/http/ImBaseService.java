/*
 * Looks up IP addresses for a domain: it posts the domain to a fixed DNS service endpoint and
 * reads the "dns" array in the reply's data into a list of strings. The instance holds no state,
 * so any number can be created and used independently.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImBaseService implements ImBaseApi {
    @Override
    public HttpResult<List<String>> dns(String domain) {
        Bundle params = new Bundle();
        // The domain is put into the Bundle unchanged. There is no emptiness check here, unlike
        // the history service.
        params.putString("domain", domain);
        JSONObject resultJson = HttpUtils.performPostRequest(URL, params);
        return HttpResult.fill(resultJson, new ResponseParser<List<String>>() {
            @Override
            public List<String> parse(String data) {
                List<String> ipList = new ArrayList<>();
                JSONArray dnsJson = null;
                try {
                    // A JSON error, or a missing "dns", returns whatever IPs were collected before
                    // it, possibly none.
                    dnsJson = new JSONObject(data).getJSONArray("dns");
                    for (int i = 0; i < dnsJson.length(); i++) {
                        // optString turns each entry into text, so a numeric entry still arrives
                        // as a string.
                        String ip = dnsJson.optString(i);
                        ipList.add(ip);
                    }
                } catch (JSONException e) {
                    L.e("ImBaseService dns", e);
                }
                return ipList;
            }
        });
    }

    private static final String URL = "https://dns-service.example/apis/publicdns";
}
