/*
 * Declares user calls keyed by an authcookie, each returning an untyped HttpResult. They cover the
 * roster by size and page, one user's info, follow by uid and name lists, unfollow, profile
 * update, all users, and adding, reading and removing RecentRoster entries.
 */
package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.RecentRoster;
import java.util.List;

/**
 * What UserServiceImple offers.
 */
public interface UserServiceApi {

    HttpResult roster(String authcookie, Integer size, Integer page);

    HttpResult info(String authcookie, String uid);

    HttpResult follow(String authcookie, List<String> uidlist, List<String> namelist);

    HttpResult unfollow(String authcookie, List<String> uidlist);

    HttpResult update(String authcookie, String gender, Integer locality, String description, String phone, String photourl);

    HttpResult allUsers(String authcookie);

    HttpResult addRecentRosters(String authcookie, List<RecentRoster> rosters);

    HttpResult getRecentRosters(String authcookie);

    HttpResult removeRecentRosters(String authcookie, List<RecentRoster> rosters);
}
