/*
 * Declares group calls, each taking authToken, atype, ver and domain. They get, update, create and
 * remove a BaseGroup by gid, list member ids, add or drop members, and page through group ids as
 * Longs.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.BaseGroup;
import com.iqiyi.hcim.entity.HttpResult;
import java.util.List;
import java.util.Set;

/**
 * What GroupInfoService offers.
 */
public interface GroupInfoApi {

    /**
     * The concatenated literals form a compile-time constant ending in a slash, so call paths
     * append directly.
     */
    String BASE_URL = "https://group-api.example/apis/" + "groupinfo" + "/";

    HttpResult<BaseGroup> get(String authToken, String atype, String ver, String domain, String gid);

    HttpResult update(String authToken, String atype, String ver, String domain, String gid, BaseGroup group);

    HttpResult<BaseGroup> create(String authToken, String atype, String ver, String domain, BaseGroup group, List<String> uids);

    HttpResult remove(String authToken, String atype, String ver, String domain, String gid);

    HttpResult<List<String>> members(String authToken, String atype, String ver, String domain, String gid);

    /**
     * join and leave take a Set, so repeated uids collapse, while create takes a List.
     */
    HttpResult join(String authToken, String atype, String ver, String domain, String gid, Set<String> uids);

    HttpResult leave(String authToken, String atype, String ver, String domain, String gid, Set<String> uids);

    HttpResult<List<Long>> groups(String authToken, String atype, String ver, String domain, Integer page, Integer size);
}
