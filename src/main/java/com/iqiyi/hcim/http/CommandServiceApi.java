/*
 * Declares revokeMessage, whose result carries a Long; onlineList, which yields OnlineDevice
 * objects; and kickOff of kickoffDeviceId. atype is a String in revokeMessage but an int in the
 * other two.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OnlineDevice;
import java.util.List;

/**
 * What CommandServiceImple offers.
 */
public interface CommandServiceApi {

    HttpResult<Long> revokeMessage(String from, String to, String chattype, String msgid, String content, String atoken, String atype, String ver, String privacy, String domain);

    HttpResult<List<OnlineDevice>> onlineList(String atoken, String uid, int atype, String ver, String domain);

    HttpResult kickOff(String atoken, String uid, int atype, String ver, String domain, String deviceId, String kickoffDeviceId);
}
