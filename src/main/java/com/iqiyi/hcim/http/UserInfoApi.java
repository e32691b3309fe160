/*
 * Declares get and update of a BaseUser by token, uid, atype, ver and domain.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.BaseUser;
import com.iqiyi.hcim.entity.HttpResult;

/**
 * What UserInfoService offers.
 */
public interface UserInfoApi {

    /**
     * Constant base address of these calls, ending in a slash.
     */
    String BASE_URL = "https://im-user.example/apis/" + "userinfo" + "/";

    HttpResult<BaseUser> get(String token, String uid, int atype, String ver, String domain);

    HttpResult update(String token, String uid, int atype, String ver, String domain, BaseUser user);
}
