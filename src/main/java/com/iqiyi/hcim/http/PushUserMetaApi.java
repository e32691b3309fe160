/*
 * Declares PushUserMeta calls by token and uid: get, add, update and delete, plus mute and unmute
 * of user and group collections. Every call but delete is typed with PushUserMeta.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.PushUserMeta;
import java.util.Collection;

/**
 * What PushUserMetaService offers.
 */
public interface PushUserMetaApi {

    HttpResult<PushUserMeta> get(String token, String uid);

    HttpResult<PushUserMeta> add(String token, String uid, PushUserMeta userMeta);

    HttpResult<PushUserMeta> update(String token, String uid, PushUserMeta userMeta);

    HttpResult delete(String token, String uid);

    HttpResult<PushUserMeta> mute(String token, String uid, Collection<String> muteusers, Collection<String> mutegroups);

    HttpResult<PushUserMeta> unmute(String token, String uid, Collection<String> muteusers, Collection<String> mutegroups);
}
