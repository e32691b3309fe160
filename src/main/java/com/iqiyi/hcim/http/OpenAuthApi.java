/*
 * Declares token, which yields a String for a uid, a duration, an appId and an appKey.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;

/**
 * What OpenAuthService offers.
 */
public interface OpenAuthApi {

    String BASE_URL = "https://im-open-at.example/apis/" + "@path(domain)" + "/";

    HttpResult<String> token(String uid, long duration, String appId, String appKey);
}
