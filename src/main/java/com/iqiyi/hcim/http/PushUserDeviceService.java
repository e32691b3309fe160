/*
 * Calls a REST endpoint for a user's push devices. The constructor reads the SDK config once,
 * picks a host by business, and builds a Requester whose base URL ends in /userdevice/<service
 * name>/. Each method puts the token in a fresh Bundle, appends the uid (and device id) to that
 * base as a sub-path, and turns the JSON reply into an HttpResult whose data is parsed as a
 * PushUserDevice. Reads use GET; writes use POST with either a JSON body or form parameters.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.PushUserDevice;

import org.json.JSONObject;

public class PushUserDeviceService implements PushUserDeviceApi {

    private final Requester mRequester;

    public static PushUserDeviceApi getInstance() {

        return Singleton.INSTANCE;
    }

    /**
     * Reads the HCSDK config at construction, so the host, client version and service name used by
     * every later request are the values present on the first getInstance call.
     */
    private PushUserDeviceService() {

        final HCConfig config = HCSDK.getInstance().getConfig();

        final String clientVersion = config.getClientVersion();
        String baseUrl = "https://@host()/api/public/userdevice/@path(domain)/";
        mRequester = new Requester(baseUrl, getHost(config.getBusiness()), clientVersion, config.getServiceName());
    }

    /**
     * Maps the business name to an API host: ITALK gets a fixed host, PAOPAO, CMC and TOUTIAO get
     * the open-API host from EnvironmentHelper, and any other business leaves the result null.
     */
    private String getHost(String business) {
        Business cbiz = Business.nameOf(business);
        String host = null;
        switch (cbiz) {
            case ITALK:
                host = "im-extend.example";
                break;
            case PAOPAO:
            case CMC:
            case TOUTIAO:
                host = EnvironmentHelper.getOpenApiHost();
                break;
        }
        return host;
    }

    @Override
    public HttpResult<PushUserDevice> get(String token, String uid) {

        final Bundle params = new Bundle();
        params.putString("token", token);

        final JSONObject json = mRequester.performGetRequest(uid, params);

        return HttpResult.fill(json, new ResponseParser<PushUserDevice>() {

            @Override
            public PushUserDevice parse(String json) {

                return PushUserDevice.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult add(String token, String uid, PushUserDevice userDevice) {

        final Bundle params = new Bundle();
        params.putString("token", token);

        // Adding posts the device's JSON to the bare uid path, the same path that get reads with
        // GET.
        final JSONObject json = mRequester.performPostJsonRequest(uid, params, userDevice.toJson());

        return HttpResult.fill(json, new ResponseParser<PushUserDevice>() {

            @Override
            public PushUserDevice parse(String json) {

                return PushUserDevice.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult update(String token, String uid, String deviceId, PushUserDevice userDevice) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // For uid u1 and device d1 the path is u1/d1, giving .../userdevice/<domain>/u1/d1.
        final String suburl = String.format("%s/%s", uid, deviceId);

        final JSONObject json = mRequester.performPostJsonRequest(suburl, params, userDevice.toJson());

        return HttpResult.fill(json, new ResponseParser<PushUserDevice>() {

            @Override
            public PushUserDevice parse(String json) {

                return PushUserDevice.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult delete(String token, String uid, String deviceId) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // Deletion is a form POST to <uid>/<deviceId>/delete, carrying only the token and the
        // version added by the Requester.
        final String suburl = String.format("%s/%s/delete", uid, deviceId);

        final JSONObject json = mRequester.performPostRequest(suburl, params);

        return HttpResult.fill(json, new ResponseParser<PushUserDevice>() {

            @Override
            public PushUserDevice parse(String json) {

                return PushUserDevice.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult updatePushCount(String token, String uid, String deviceId, int pushCount) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // The count goes as an int parameter, and the path is <uid>/<deviceId>/pushCount.
        params.putInt("pushCount", pushCount);
        final String suburl = String.format("%s/%s/pushCount", uid, deviceId);

        final JSONObject json = mRequester.performPostRequest(suburl, params);

        return HttpResult.fill(json, new ResponseParser<PushUserDevice>() {

            @Override
            public PushUserDevice parse(String json) {

                return PushUserDevice.fill(Requester.toJson(json));
            }
        });
    }

    private static class Singleton {

        private static final PushUserDeviceApi INSTANCE = new PushUserDeviceService();
    }
}
