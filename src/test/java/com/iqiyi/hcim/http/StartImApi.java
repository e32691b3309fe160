package com.iqiyi.hcim.http;

import com.iqiyi.hcim.entity.HistoryMessage;
import com.iqiyi.hcim.entity.HistoryParam;
import com.iqiyi.hcim.entity.HistorySession;

import java.util.Arrays;

import org.junit.Test;

/**
 * The IM HTTP example under Robolectric: against the stand-in API server (stubs/imserver/http, on
 * loopback), user 1002 reads its group's current store id and history, the group's members and
 * 1001's user info, and prints them.
 * Run: mvn -B -q test-compile surefire:test -Dtest=StartImApi
 */
public class StartImApi extends ImApiFixture {

    @Test
    public void start() throws Exception {
        // getGroupCurrent takes a list of group ids, here only group 12, read with user 1002's
        // token "token-b".
        System.out.println("group 12 current store id: "
                + HistoryServiceImple.getInstance().getGroupCurrent("token-b", Arrays.asList(12L)).getBody());
        // One HistoryParam asks group 12 for up to 10 messages starting at 1. The body holds one
        // session per param, so get(0) is group 12's session.
        HistorySession session = HistoryServiceImple.getInstance().getGroupMessage("token-b",
                Arrays.asList(new HistoryParam().setGid(12).setStart(1).setNum(10))).getBody().get(0);
        for (HistoryMessage message : session.getHistoryMessageList()) {
            System.out.println("  #" + message.getStoreId() + " from " + message.getBaseMessage().getFrom()
                    + ": " + message.getBaseMessage().getBody());
        }
        System.out.println("group 12 members: " + GroupServiceImple.getInstance().members("token-b", "12", null, null).getData());
        System.out.println("user 1001: " + UserInfoService.getInstance().get("token-b", "1001", 1, "1.0", "italk").getData());
    }
}
