/*
 * Declares group calls keyed by an authCookie, all returning an untyped HttpResult. They page
 * groups and members by size and page, read, rename, follow, unfollow and leave a group, invite or
 * remove user ids, and create a group from user ids.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;
import java.util.List;

/**
 * What GroupServiceImple offers.
 */
public interface GroupServiceApi {

    HttpResult list(String authCookie, Integer size, Integer page);

    HttpResult info(String authCookie, String groupId);

    HttpResult rename(String authCookie, String groupId, String name);

    HttpResult members(String authCookie, String groupId, Integer size, Integer page);

    HttpResult invite(String authCookie, String groupId, List<String> userIds);

    HttpResult remove(String authCookie, String groupId, List<String> userIds);

    HttpResult follow(String authCookie, String groupId);

    HttpResult unfollow(String authCookie, String groupId);

    HttpResult leave(String authCookie, String groupId);

    HttpResult create(String authCookie, List<String> userIds);
}
