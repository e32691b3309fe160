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

/**
 * History service contract. Every method takes the auth token first and returns an HttpResult;
 * typed variants carry the parsed body. getOfflineMessage overloads go from one to four arguments,
 * adding dateTag, business, then filterType in that order. getOfflineCommand takes business as a
 * String, while getOfflineMessage takes the Business enum. Group and private methods come in
 * matching pairs. The viewed setters take Map<Long, Long>, but the getters return Map<String,
 * Long>, so keys need converting between the two.
 */
public interface HistoryServiceApi {

    String BASE_URL = "https://history.example/apis/" + "@path(business)" + "/";

    /**
     * getOfflineMessage
     * @param authToken 授权密钥
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String authToken);

    /**
     * getOfflineMessage
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag);

    /**
     * getOfflineMessage
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @param business 业务
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag, Business business);

    /**
     * getOfflineMessage
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @param business 业务
     * @param filterType filterType
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineMessage(String authToken, String dateTag, Business business, String filterType);

    /**
     * getOfflineCommand 获取离线互动指令
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @param business 业务
     * @return httpResult
     */
    HttpResult<OfflineMessage> getOfflineCommand(String authToken, String dateTag, String business);

    /**
     * getAllBizOfflineMessage
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @return httpResult
     */
    HttpResult<OfflineMessage> getAllBizOfflineMessage(String authToken, String dateTag);

    /**
     * getAllBizOfflineMessage
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @param filterType filterType
     * @return httpResult
     */
    HttpResult<OfflineMessage> getAllBizOfflineMessage(String authToken, String dateTag, String filterType);

    /**
     * getRevokeMessage
     * @param authToken 授权密钥
     * @param dateTag dateTag
     * @return httpResult
     */
    HttpResult<OfflineMessage> getRevokeMessage(String authToken, String dateTag);

    /**
     * getGroupMessage
     * @param authToken 授权密钥
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<List<HistorySession>> getGroupMessage(String authToken, Collection<HistoryParam> body);

    /**
     * getPrivateMessage
     * @param authToken 授权密钥
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<List<HistorySession>> getPrivateMessage(String authToken, Collection<HistoryParam> body);

    /**
     * setGroupViewed
     * @param authToken 授权密钥
     * @param currents 已读列表
     * @return httpResult
     */
    HttpResult setGroupViewed(String authToken, Map<Long, Long> currents);

    /**
     * setPrivateViewed
     * @param authToken 授权密钥
     * @param currents 已读列表
     * @return httpResult
     */
    HttpResult setPrivateViewed(String authToken, Map<Long, Long> currents);

    /**
     * getGroupViewed
     * @param authToken 授权密钥
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getGroupViewed(String authToken);

    /**
     * getPrivateViewed
     * @param authToken 授权密钥
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getPrivateViewed(String authToken);

    /**
     * getGroupCurrent
     * @param authToken 授权密钥
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getGroupCurrent(String authToken, Collection<Long> body);

    /**
     * getPrivateCurrent
     * @param authToken 授权密钥
     * @param body 会话集合
     * @return httpResult
     */
    HttpResult<Map<String, Long>> getPrivateCurrent(String authToken, Collection<Long> body);

    /**
     * getGroupReceipt
     * @param authToken 授权密钥
     * @param mid 会话id
     * @param msgIdList 消息id列表
     * @return httpResult
     */
    HttpResult<HistoryReceipt> getGroupReceipt(String authToken, final long mid, Collection<Long> msgIdList);

    /**
     * getPrivateReceipt
     * @param authToken 授权密钥
     * @param mid 会话id
     * @param msgIdList 消息id列表
     * @return httpResult
     */
    HttpResult<HistoryReceipt> getPrivateReceipt(String authToken, final long mid, Collection<Long> msgIdList);

    /**
     * getGroupReceiptMembers
     * @param authToken 授权密钥
     * @param mid id
     * @param msgId 消息id
     * @return httpResult
     */
    HttpResult<HistoryReceipt> getGroupReceiptMembers(String authToken, final long mid, long msgId);
}
