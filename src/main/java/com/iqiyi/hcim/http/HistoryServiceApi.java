package com.iqiyi.hcim.http;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.entity.HistoryParam;
import com.iqiyi.hcim.entity.HistoryReceipt;
import com.iqiyi.hcim.entity.HistorySession;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OfflineMessage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface HistoryServiceApi {

    String BASE_URL = "https://history.example/apis/" + "@path(business)" + "/";

    /**
     * getOfflineMessage
     * @param uid 用户id
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String uid);

    /**
     * getOfflineMessage
     * @param uid 用户id
     * @param dateTag dateTag
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String uid, String dateTag);

    /**
     * getOfflineMessage
     * @param uid 用户id
     * @param dateTag dateTag
     * @param business 业务
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String uid, String dateTag, Business business);

    /**
     * getOfflineMessage
     * @param uid 用户id
     * @param dateTag dateTag
     * @param business 业务
     * @param host host
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String uid, String dateTag, Business business, String host);

    /**
     * getOfflineCommand 获取离线互动指令
     * @param uid 用户ID
     * @param dateTag dateTag
     * @param business 业务
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineCommand(String uid, String dateTag, String business);

    /**
     * getAllBizOfflineMessage
     * @param uid 用户id
     * @param dateTag dateTag
     * @return httpResult
     */
    HttpResult<OfflineMessage> getAllBizOfflineMessage(String uid, String dateTag);

    /**
     * getAllBizOfflineMessage
     * @param uid 用户id
     * @param dateTag dateTag
     * @param business 业务
     * @return httpResult
     */
    HttpResult<OfflineMessage> getAllBizOfflineMessage(String uid, String dateTag, String business);

    /**
     * getRevokeMessage
     * @param uid 用户id
     * @param dateTag dateTag
     * @return httpResult
     */
    HttpResult<OfflineMessage> getRevokeMessage(String uid, String dateTag);

    /**
     * getGroupMessage
     * @param uid 用户id
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<List<HistorySession>> getGroupMessage(String uid, Collection<HistoryParam> body);

    /**
     * getPrivateMessage
     * @param uid 用户id
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<List<HistorySession>> getPrivateMessage(String uid, Collection<HistoryParam> body);

    /**
     * setGroupViewed
     * @param uid 用户id
     * @param currents 已读列表
     * @return httpResult
     */
    HttpResult setGroupViewed(String uid, Map<Long, Long> currents);

    /**
     * setPrivateViewed
     * @param uid 用户id
     * @param currents 已读列表
     * @return httpResult
     */
    HttpResult setPrivateViewed(String uid, Map<Long, Long> currents);

    /**
     * getGroupViewed
     * @param uid 用户id
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getGroupViewed(String uid);

    /**
     * getPrivateViewed
     * @param uid 用户id
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getPrivateViewed(String uid);

    /**
     * getGroupCurrent
     * @param uid 用户id
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getGroupCurrent(String uid, Collection<Long> body);

    /**
     * getPrivateCurrent
     * @param uid 用户id
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getPrivateCurrent(String uid, Collection<Long> body);

    /**
     * getGroupReceipt
     * @param uid 用户id
     * @param mid 会话id
     * @param msgIdList 消息id列表
     * @return httpResult
     */
    HttpResult<HistoryReceipt> getGroupReceipt(String uid, final long mid, Collection<Long> msgIdList);

    /**
     * getPrivateReceipt
     * @param uid 用户id
     * @param mid 会话id
     * @param msgIdList 消息id列表
     * @return httpResult
     */
    HttpResult<HistoryReceipt> getPrivateReceipt(String uid, final long mid, Collection<Long> msgIdList);

    /**
     * getGroupReceiptMembers
     * @param uid 用户id
     * @param mid id
     * @param msgId 消息id
     * @return httpResult
     */
    HttpResult<HistoryReceipt> getGroupReceiptMembers(String uid, final long mid, long msgId);
}
