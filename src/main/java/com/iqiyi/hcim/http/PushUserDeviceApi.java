/*
 * Declares PushUserDevice calls for a token and uid: get, add, and update, delete or
 * updatePushCount for one deviceId. Only get returns a typed body.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.PushUserDevice;

/**
 * What PushUserDeviceService offers.
 */
public interface PushUserDeviceApi {

    HttpResult<PushUserDevice> get(String token, String uid);

    HttpResult add(String token, String uid, PushUserDevice userDevice);

    HttpResult update(String token, String uid, String deviceId, PushUserDevice userDevice);

    HttpResult delete(String token, String uid, String deviceId);

    HttpResult updatePushCount(String token, String uid, String deviceId, int pushCount);
}
