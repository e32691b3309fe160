/*
 * Talks to the user-meta endpoint under /usermeta/<service name>/ in the same way as the device
 * service: one Requester built from the SDK config, the token in every request, and each reply
 * parsed into a PushUserMeta. Besides get, add, update and delete, it sets and clears
 * do-not-disturb lists for users and groups, turning plain ids into domain-qualified ids through
 * the Requester. The service name is kept in mDomain because it is also passed to
 * PushUserMeta.toJson whenever a body is sent.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.PushUserMeta;

import java.util.Collection;

import org.json.JSONObject;

public class PushUserMetaService implements PushUserMetaApi {

    /**
     * API使用的服务名
     */
    private final String mDomain;

    private final Requester mRequester;

    public static PushUserMetaApi getInstance() {

        return Singleton.INSTANCE;
    }

    /**
     * mDomain is set before the Requester is built from it, and both stay fixed after the first
     * getInstance call.
     */
    private PushUserMetaService() {

        final HCConfig config = HCSDK.getInstance().getConfig();

        final String clientVersion = config.getClientVersion();

        mDomain = config.getServiceName();

        final String baseUrl = "https://@host()/api/public/usermeta/@path(domain)/";
        mRequester = new Requester(baseUrl, getHost(config.getBusiness()), clientVersion, mDomain);
    }

    /**
     * Same mapping as the device service: ITALK to a fixed host, PAOPAO, CMC and TOUTIAO to
     * EnvironmentHelper's open-API host, anything else to null.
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
    public HttpResult<PushUserMeta> get(String token, String uid) {

        final Bundle params = new Bundle();
        params.putString("token", token);

        final JSONObject json = mRequester.performGetRequest(uid, params);

        return HttpResult.fill(json, new ResponseParser<PushUserMeta>() {

            @Override
            public PushUserMeta parse(String json) {

                // An unreadable data string does not throw here; Requester.toJson hands
                // PushUserMeta.fill an empty JSONObject instead.
                return PushUserMeta.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult<PushUserMeta> add(String token, String uid, PushUserMeta userMeta) {

        final Bundle params = new Bundle();
        params.putString("token", token);

        // The meta is serialised with this service's domain, the same string that forms the URL
        // path.
        final JSONObject json = mRequester.performPostJsonRequest(uid, params, userMeta.toJson(mDomain));

        return HttpResult.fill(json, new ResponseParser<PushUserMeta>() {

            @Override
            public PushUserMeta parse(String json) {

                return PushUserMeta.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult<PushUserMeta> update(String token, String uid, PushUserMeta userMeta) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // Update differs from add only by the path: uid u1 posts to u1/update instead of u1.
        final String suburl = String.format("%s/update", uid);

        final JSONObject json = mRequester.performPostJsonRequest(suburl, params, userMeta.toJson(mDomain));

        return HttpResult.fill(json, new ResponseParser<PushUserMeta>() {

            @Override
            public PushUserMeta parse(String json) {

                return PushUserMeta.fill(Requester.toJson(json));
            }
        });
    }

    @Override
    public HttpResult delete(String token, String uid) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // Deletion is a form POST to <uid>/delete with only the token and version.
        final String suburl = String.format("%s/delete", uid);

        final JSONObject json = mRequester.performPostRequest(suburl, params);

        return HttpResult.fill(json, new ResponseParser<PushUserMeta>() {

            @Override
            public PushUserMeta parse(String json) {

                return PushUserMeta.fill(Requester.toJson(json));
            }
        });
    }

    /**
     * 消息免打扰
     *
     * @param token      授权密钥
     * @param uid        用户ID
     * @param muteusers  免打扰好友的id
     * @param mutegroups 免打扰群的ID
     */
    @Override
    public HttpResult<PushUserMeta> mute(String token, String uid, Collection<String> muteusers, Collection<String> mutegroups) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // A null list leaves the parameter out entirely, while an empty list is still sent, as the
        // empty string toParam returns.
        if (muteusers != null) {
            // The false flag qualifies the ids as user JIDs, e.g. ["a","b"] becomes "a@dom,b@dom";
            // true makes group JIDs ("muc.").
            final String musers = mRequester.toParam(muteusers, false);
            params.putString("muteusers", musers);
        }
        // Groups follow the same rule: null omits mutegroups, an empty collection sends it empty.
        if (mutegroups != null) {
            final String mgroups = mRequester.toParam(mutegroups, true);
            params.putString("mutegroups", mgroups);
        }

        // Muting posts to <uid>/mute; unmute below uses <uid>/mute/delete with the same
        // parameters.
        final String suburl = String.format("%s/mute", uid);

        final JSONObject json = mRequester.performPostRequest(suburl, params);

        return HttpResult.fill(json, new ResponseParser<PushUserMeta>() {

            @Override
            public PushUserMeta parse(String json) {

                return PushUserMeta.fill(Requester.toJson(json));
            }
        });
    }

    /**
     * 取消免打扰
     *
     * @param token      授权密钥
     * @param uid        用户ID
     * @param muteusers  免打扰好友的id
     * @param mutegroups 免打扰群的ID
     */
    @Override
    public HttpResult<PushUserMeta> unmute(String token, String uid, Collection<String> muteusers, Collection<String> mutegroups) {

        final Bundle params = new Bundle();
        params.putString("token", token);
        // Built exactly as in mute, so a list given to unmute is encoded the same way as the one
        // that was muted.
        if (muteusers != null) {
            final String musers = mRequester.toParam(muteusers, false);
            params.putString("muteusers", musers);
        }
        if (mutegroups != null) {
            final String mgroups = mRequester.toParam(mutegroups, true);
            params.putString("mutegroups", mgroups);
        }

        final String suburl = String.format("%s/mute/delete", uid);

        final JSONObject json = mRequester.performPostRequest(suburl, params);

        return HttpResult.fill(json, new ResponseParser<PushUserMeta>() {

            @Override
            public PushUserMeta parse(String json) {

                return PushUserMeta.fill(Requester.toJson(json));
            }
        });
    }

    private static class Singleton {

        private static final PushUserMetaApi INSTANCE = new PushUserMetaService();
    }
}
