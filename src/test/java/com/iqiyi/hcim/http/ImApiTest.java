/*
 * Runs the SDK's HTTP services against the loopback API server that ImApiFixture seeds, logged in
 * as 1002 with "token-b". Each test calls a service singleton and checks two things: the returned
 * HttpResult, and the server's shared store, which it reads directly. Seeding happens only while
 * ImApiFixture.api is null, so whatever one test changes in the store is still there for later
 * tests in this class. Calls that answer through callbacks (HCCommander, HCSender) feed a
 * LinkedBlockingQueue, which poll reads by waiting with ImSessionTest.await. The next setUp brings
 * back the IM server that socketDown closes, because login() starts a new one when im is null.
 */
package com.iqiyi.hcim.http;

import static com.iqiyi.hcim.http.ImApiFixture.A;
import static com.iqiyi.hcim.http.ImApiFixture.B;
import static com.iqiyi.hcim.http.ImApiFixture.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iqiyi.hcim.ImSessionTest;
import com.iqiyi.hcim.core.im.HCCommander;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.core.im.HCSender;
import com.iqiyi.hcim.core.im.SendCode;
import com.iqiyi.hcim.entity.BaseGroup;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseUser;
import com.iqiyi.hcim.entity.HistoryMessage;
import com.iqiyi.hcim.entity.HistoryParam;
import com.iqiyi.hcim.entity.HistoryReceipt;
import com.iqiyi.hcim.entity.HistorySession;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.OfflineMessage;
import com.iqiyi.hcim.entity.OnlineDevice;
import com.iqiyi.hcim.entity.PushUserDevice;
import com.iqiyi.hcim.entity.PushUserMeta;
import com.iqiyi.hcim.entity.RecentRoster;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.listener.BaseCallback;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.StandardTimeUtils;

import imserver.http.ImApiServer;
import imserver.http.ImApiStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The IM SDK's HTTP jobs against the stand-in API server, as user 1002 ("token-b").
 */
public class ImApiTest extends ImApiFixture {

    @Test
    public void sendByHttpWhileTheSocketIsDown() throws Exception {
        // With the IM server closed and the SDK's connection state invalid, the send below has to
        // reach the API server over HTTP.
        ImApiFixture.socketDown();
        // Only onMessageSent feeds this queue; the listener reports no pending list and never says
        // a message id was already sent.
        final LinkedBlockingQueue<Object> sent = new LinkedBlockingQueue<Object>();
        HCSender.INSTANCE.build(new HCSender.OnSendListener() {
            public List<BaseMessage> getSortedSendingMessages() {
                return null;
            }

            public void onMessageSent(BaseMessage message) {
                sent.add(message);
            }

            public boolean isMessageSent(String messageId) {
                return false;
            }
        });
        // The message goes from the logged-in 1002 to 1001, so it lands in the private session of
        // those two users.
        HCSender.INSTANCE.sendMessage(new BaseMessage("see you").setType(BaseMessage.Type.TEXT).setTo(A));
        BaseMessage message = (BaseMessage) poll(sent);
        // 102 is the status this path must set; the same value is passed to modifySendStatus in
        // the last test.
        assertEquals(102, message.getSendStatus());
        // The store keeps the 1001–1002 chat under "p1001:1002". Its newest entry must carry the
        // SDK's message id and sender B.
        List<ImApiStore.Msg> session = store.session("p1001:1002");
        ImApiStore.Msg last = session.get(session.size() - 1);
        assertEquals(message.getMessageId(), last.messageId);
        assertEquals(B, last.from);

        // a group the user is not in: the server's code maps to a bad response
        SendCode code = HCHttpActions.sendMessage(new BaseMessage("x").setGroupId("99").setTo("99").setMessageId("x1"));
        // HCHttpActions is called directly, without HCSender. Group 99 is not seeded, so the store
        // answers 4003, which SendCode reports as a bad response with that detail code.
        assertTrue(code.isBadResponseCode());
        assertEquals(4003, code.getDetailCode());
    }

    @Test
    public void history() throws Exception {
        HistoryServiceApi history = HistoryServiceImple.getInstance();
        // Group 12 has two seeded messages, g1 and g2, so its current store id is 2.
        assertEquals(Long.valueOf(2), history.getGroupCurrent("token-b", Arrays.asList(12L)).getBody().get("12"));
        HistorySession group = history.getGroupMessage("token-b",
                Arrays.asList(new HistoryParam().setGid(12).setStart(1).setNum(10))).getBody().get(0);
        assertEquals(2, group.getMaxStoreId());
        BaseMessage first = group.getHistoryMessageList().get(0).getBaseMessage();
        assertEquals("dinner at 7", first.getBody());
        assertEquals("12", first.getGroupId());
        assertEquals("1003", group.getHistoryMessageList().get(1).getBaseMessage().getFrom());

        // 1002 marks store id 1 of group 12 as viewed. The read total of 1 and the member lists
        // below depend on this step.
        assertTrue(history.setGroupViewed("token-b", Collections.singletonMap(12L, 1L)).isSuccess());
        assertEquals(Long.valueOf(1), history.getGroupViewed("token-b").getBody().get("12"));
        assertEquals(1, history.getGroupReceipt("token-b", 12, Arrays.asList(1L)).getBody()
                .getReceiptCountList().get(0).getReadTotal());
        HistoryReceipt members = history.getGroupReceiptMembers("token-b", 12, 1).getBody();
        // Only 1002 has read g1 and only 1003 has not. 1001, who sent g1, appears in neither list.
        assertEquals(Arrays.asList(1002L), members.getReceiptMember().getReadStatusMember());
        assertEquals(Arrays.asList(1003L), members.getReceiptMember().getInitStatusMember());

        // The three private messages m1, m2 and m3 come back in store order, so index 2 is m3,
        // "how are you".
        List<HistoryParam> privateAsk = Arrays.asList(new HistoryParam().setUid(1001).setStart(1).setNum(3));
        List<HistoryMessage> chat = history.getPrivateMessage("token-b", privateAsk).getBody().get(0).getHistoryMessageList();
        assertEquals("how are you", chat.get(2).getBaseMessage().getBody());
        // The privacy service returns only m1. It is the one seeded message whose last store
        // argument is 1.
        List<HistoryMessage> hidden = PrivacyHistoryService.getInstance().getPrivateMessage("token-b", privateAsk)
                .getBody().get(0).getHistoryMessageList();
        assertEquals(1, hidden.size());
        assertEquals("hi", hidden.get(0).getBaseMessage().getBody());
        // 1001 reads 1002's "hello" (store id 2): 1002 sees it read
        assertTrue(history.setPrivateViewed("token-a", Collections.singletonMap(1002L, 2L)).isSuccess());
        // Once 1001 has marked 1002's store id 2 as viewed, the receipt type for that id must be
        // 2.
        assertEquals(2, history.getPrivateReceipt("token-b", 1001, Arrays.asList(2L)).getBody()
                .getReceiptCountList().get(0).getReceiptType());
        assertTrue(history.setPrivateViewed("token-b", Collections.singletonMap(1001L, 3L)).isSuccess());
        assertEquals(Long.valueOf(3), history.getPrivateViewed("token-b").getBody().get("1001"));
        // The check is >= 3, not equal, because a message sent by another test in this class can
        // push the private session past store id 3.
        assertTrue(history.getPrivateCurrent("token-b", Arrays.asList(1001L)).getBody().get("1001") >= 3);

        // 1002's offline data holds "hi" at the head of its private commands, and both group-12
        // messages.
        OfflineMessage offline = history.getOfflineMessage("token-b").getBody();
        assertEquals("hi", offline.getPrivateCommands().get(0).getHistoryMessageList().get(0).getBaseMessage().getBody());
        assertEquals(2, offline.getGroupCommands().get(0).getHistoryMessageList().size());

        // 1001 revokes "how are you": 1002 gets the revoke and the offline command
        String revoke = "{\"itype\":\"revoke\",\"revoke\":{\"messageId\":\"m3\",\"from\":\"1001\",\"userId\":1002}}";
        // The revoke is sent with 1001's token, and the code "0" means the service accepted it.
        assertEquals("0", CommandServiceImple.getInstance().revokeMessage(A, B, "chat", "m3", revoke, "token-a",
                "1", "1.0", "", "italk").getCode());
        // The revoke shows up in two places: in the revoke history and as the first private
        // offline command.
        RevokeCommand revoked = (RevokeCommand) history.getRevokeMessage("token-b", null).getBody()
                .getHistoryRevokes().get(0).getBaseMessage();
        assertEquals("m3", revoked.getRevokeMessageId());
        assertEquals("m3", ((RevokeCommand) history.getOfflineCommand("token-b", null, null).getBody()
                .getPrivateCommands().get(0).getHistoryCommandList().get(0).getBaseCommand()).getRevokeMessageId());

        // no token: no request is made
        assertFalse(history.getGroupViewed("").isSuccess());
    }

    @Test
    public void commands() throws Exception {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
        // The seeded online devices of 1002 are b1 and b2.
        HCCommander.INSTANCE.onlineList(callback(result));
        assertEquals(2, ((List<?>) poll(result)).size());
        // Kicking off a known device answers true; the unknown b9 answers false.
        HCCommander.INSTANCE.kickoff("b2", callback(result));
        assertEquals(true, poll(result));
        HCCommander.INSTANCE.kickoff("b9", callback(result));
        assertEquals(false, poll(result));
        HCCommander.INSTANCE.onlineList(callback(result));
        // After b2 is kicked off, b1 is the first, and expected, online device.
        assertEquals("b1", ((List<OnlineDevice>) poll(result)).get(0).getDeviceId());

        RevokeCommand command = new RevokeCommand("m2");
        command.setTo(A);
        HCCommander.INSTANCE.revokeMessage(command, callback(result));
        assertEquals("0", poll(result));
        // The store's revoke id only has to end in "m2", so any prefix the request adds is
        // accepted.
        assertTrue(store.revokes.get(store.revokes.size() - 1).messageId.endsWith("m2"));

        // a message that is not there: the revoke answers a failure code
        HttpResult<Long> missing = CommandServiceImple.getInstance().revokeMessage(B, A, "chat", "m9", "{}",
                "token-b", "1", "1.0", "", "italk");
        // m9 was never stored, so the server answers 4004 and isSuccess is false.
        assertEquals("4004", missing.getCode());
        assertFalse(missing.isSuccess());
        // no code, or another code that ends in the success code, is no success either
        assertFalse(HttpResult.fill(new JSONObject("{\"msg\":\"x\"}")).setSuccessCode("0").isSuccess());
        assertFalse(HttpResult.fill(new JSONObject("{\"code\":\"4000\"}")).setSuccessCode("0").isSuccess());
    }

    @Test
    public void users() throws Exception {
        UserServiceApi users = UserServiceImple.getInstance();
        // Following 1001 under the name "Ann" makes 1001 the first roster entry.
        assertTrue(users.follow("token-b", Arrays.asList(A), Arrays.asList("Ann")).isSuccess());
        JSONObject roster = new JSONArray(users.roster("token-b", null, null).getData()).getJSONObject(0);
        assertEquals(A, roster.getString("uid"));
        assertEquals("Ann", roster.getString("name"));
        assertEquals("Ann", new JSONObject(users.info("token-b", A).getData()).getString("nickname"));
        // After the update, B's info reads gender "m".
        assertTrue(users.update("token-b", "m", 11, "hi there", "", null).isSuccess());
        assertEquals("m", new JSONObject(users.info("token-b", B).getData()).getString("gender"));
        // allUsers lists the two seeded users.
        assertEquals(2, new JSONArray(users.allUsers("token-b").getData()).length());
        List<RecentRoster> recent = Arrays.asList(new RecentRoster(RecentRoster.RecentRosterType.GROUP, "12"));
        assertTrue(users.addRecentRosters("token-b", recent).isSuccess());
        assertEquals("12", new JSONArray(users.getRecentRosters("token-b").getData()).getJSONObject(0).getString("value"));
        // Removing the only recent roster returns the list that is left, which is empty.
        assertEquals(0, new JSONArray(users.removeRecentRosters("token-b", recent).getData()).length());
        // Unfollowing 1001 empties the roster that follow filled above.
        assertTrue(users.unfollow("token-b", Arrays.asList(A)).isSuccess());
        assertEquals(0, new JSONArray(users.roster("token-b", null, null).getData()).length());

        UserInfoApi info = UserInfoService.getInstance();
        assertEquals("Ann", info.get("token-b", A, 1, "1.0", "italk").getBody().getNickname());
        // B is renamed "Bobby" here; the logging test later sets the nickname back to "Bo".
        assertTrue(info.update("token-b", B, 1, "1.0", "italk", new BaseUser(B).setNickname("Bobby")).isSuccess());
        assertEquals("Bobby", info.get("token-b", B, 1, "1.0", "italk").getBody().getNickname());

        // a call with no token: the server's failure code
        HttpResult noToken = users.roster(null, null, null);
        // With no token, the server's BAD_TOKEN code comes back as the result code, not as a
        // success.
        assertEquals(ImApiServer.BAD_TOKEN, noToken.getCode());
        assertFalse(noToken.isSuccess());
    }

    @Test
    public void groups() throws Exception {
        GroupServiceApi groups = GroupServiceImple.getInstance();
        assertEquals("12", new JSONArray(groups.list("token-b", null, null).getData()).getJSONObject(0).getString("gid"));
        assertEquals("family", new JSONObject(groups.info("token-b", "12").getData()).getString("nickname"));
        // Group 12 was seeded with three members: 1001, 1002 and 1003.
        assertEquals(3, new JSONArray(groups.members("token-b", "12", null, null).getData()).length());
        assertTrue(groups.follow("token-b", "12").isSuccess());
        // follow and unfollow are checked against the store's followers set, not only against the
        // call result.
        assertTrue(store.groups.get("12").followers.contains(B));
        assertTrue(groups.unfollow("token-b", "12").isSuccess());
        assertFalse(store.groups.get("12").followers.contains(B));

        // The new group holds its creator, 1002, plus 1001.
        String gid = new JSONObject(groups.create("token-b", Arrays.asList(A)).getData()).getString("gid");
        assertTrue(groups.rename("token-b", gid, "pair").isSuccess());
        assertEquals("pair", new JSONObject(groups.info("token-b", gid).getData()).getString("nickname"));
        // Removing 1001 leaves one member. Inviting 1001 back makes two. When 1002 leaves, 1001 is
        // the only one left.
        assertEquals(1, new JSONArray(groups.remove("token-b", gid, Arrays.asList(A)).getData()).length());
        assertEquals(2, new JSONArray(groups.invite("token-b", gid, Arrays.asList(A)).getData()).length());
        assertTrue(groups.leave("token-b", gid).isSuccess());
        assertEquals(new HashSet<String>(Arrays.asList(A)), store.groups.get(gid).members);

        GroupInfoApi info = GroupInfoService.getInstance();
        assertEquals("family", info.get("token-b", "1", "1.0", "italk", "12").getBody().getNickname());
        BaseGroup trio = info.create("token-b", "1", "1.0", "italk",
                new BaseGroup().setNickname("trio").setMaster(B), Arrays.asList(A)).getBody();
        // The members list shows the master B first, then the invited A.
        assertEquals(Arrays.asList(B, A), info.members("token-b", "1", "1.0", "italk", trio.getGid()).getBody());
        assertTrue(info.update("token-b", "1", "1.0", "italk", trio.getGid(), new BaseGroup().setNickname("trio2")).isSuccess());
        assertEquals("trio2", info.get("token-b", "1", "1.0", "italk", trio.getGid()).getBody().getNickname());
        // Leave and join are applied to 1001 in turn, which brings the group back to two members.
        assertTrue(info.leave("token-b", "1", "1.0", "italk", trio.getGid(), Collections.singleton(A)).isSuccess());
        assertTrue(info.join("token-b", "1", "1.0", "italk", trio.getGid(), Collections.singleton(A)).isSuccess());
        assertEquals(2, info.members("token-b", "1", "1.0", "italk", trio.getGid()).getBody().size());
        // Group ids come back as longs, so the string gid is parsed before the lookup.
        assertTrue(info.groups("token-b", "1", "1.0", "italk", 1, 10).getBody().contains(Long.parseLong(trio.getGid())));
        assertTrue(info.remove("token-b", "1", "1.0", "italk", trio.getGid()).isSuccess());
        // Once the group is removed, looking it up returns the server's NOT_FOUND code.
        assertEquals(ImApiServer.NOT_FOUND, info.get("token-b", "1", "1.0", "italk", trio.getGid()).getCode());
    }

    @Test
    public void pushDeviceAndSettings() throws Exception {
        // set by HCLogin after the login
        PushUserMetaApi meta = PushUserMetaService.getInstance();
        // The fixture waits for these push defaults after login, so pushable 1 and version "1.0"
        // are already there.
        assertEquals(1, new JSONObject(meta.get("token-b", B).getData()).getInt("pushable"));
        PushUserDeviceApi device = PushUserDeviceService.getInstance();
        assertEquals("1.0", new JSONObject(device.get("token-b", B).getData()).getString("version"));

        assertTrue(meta.mute("token-b", B, Arrays.asList(A), Arrays.asList("12")).isSuccess());
        assertEquals(new HashSet<String>(Arrays.asList("1001@italk")), store.users.get(B).muteUsers);
        assertEquals(new HashSet<String>(Arrays.asList("12@muc.italk")), store.users.get(B).muteGroups);
        assertTrue(meta.unmute("token-b", B, Arrays.asList(A), Arrays.asList("12")).isSuccess());
        assertTrue(store.users.get(B).muteUsers.isEmpty() && store.users.get(B).muteGroups.isEmpty());
        assertTrue(meta.update("token-b", B, new PushUserMeta().setPushable(0)).isSuccess());
        assertEquals(0, new JSONObject(meta.get("token-b", B).getData()).getInt("pushable"));

        // Version and push count are changed on device b1. Once b1 is deleted, get fails.
        assertTrue(device.update("token-b", B, "b1", new PushUserDevice().setVersion("2.0")).isSuccess());
        assertTrue(device.updatePushCount("token-b", B, "b1", 5).isSuccess());
        JSONObject b1 = new JSONObject(device.get("token-b", B).getData());
        assertEquals("2.0", b1.getString("version"));
        assertEquals(5, b1.getInt("pushCount"));
        assertTrue(device.delete("token-b", B, "b1").isSuccess());
        assertFalse(device.get("token-b", B).isSuccess());
        // The meta is deleted, then added again with pushable 1.
        assertTrue(meta.delete("token-b", B).isSuccess());
        assertTrue(meta.add("token-b", B, new PushUserMeta().setPushable(1)).isSuccess());
    }

    @Test
    public void tokenDnsHostsAndTime() throws Exception {
        // app-1 and key-1 are seeded, so the token issued here works in place of "token-b". A
        // wrong key gets no token.
        HttpResult<String> token = OpenAuthService.getInstance().token(B, 3600, "app-1", "key-1");
        assertTrue(token.isSuccess());
        assertEquals("Ann", UserInfoService.getInstance().get(token.getBody(), A, 3, "1.0", "italk").getBody().getNickname());
        assertFalse(OpenAuthService.getInstance().token(B, 3600, "app-1", "wrong").isSuccess());

        assertEquals(Arrays.asList("127.0.0.1"), new ImBaseService().dns("italk").getBody());
        // a domain the service lists no dns for: no IPs
        assertTrue(new ImBaseService().dns("tvguo").getBody().isEmpty());

        HCConfig config = HCSDK.INSTANCE.getConfig();
        // With the service switched to tvguo and backup allowed, the connector moves from the
        // first seeded address to the second after update. The finally block puts italk back for
        // the other tests.
        config.setServiceName("tvguo").setAllowBackup(true);
        try {
            assertEquals("127.0.0.1", DomainManager.getInstance().connector());
            assertTrue(DomainManager.getInstance().update());
            assertEquals("127.0.0.2", DomainManager.getInstance().connector());
            assertEquals("127.0.0.1", DomainManager.getInstance().api());
        } finally {
            config.setServiceName("italk").setAllowBackup(false);
        }

        // The server clock is moved one hour ahead, and the offset the SDK measures is kept. The
        // clock is reset and synced again before the assert, so a failing check does not leave the
        // SDK's time an hour ahead.
        store.clockOffset = 3600000;
        StandardTimeUtils.sync(HCSDK.INSTANCE.getSDKContext());
        long ahead = StandardTimeUtils.getStandardTime() - System.currentTimeMillis();
        store.clockOffset = 0;
        StandardTimeUtils.sync(HCSDK.INSTANCE.getSDKContext());
        // The measured offset must be within 2000 ms of 3600000.
        assertTrue(String.valueOf(ahead), Math.abs(ahead - 3600000) < 2000);
    }

    @Test
    public void logsAndBroadcastsKeepPrivateDataIn() throws Exception {
        // logging off: no message is logged
        L.printProtoSent(new ProtoPackets.QYOneMessage());
        // While logging is off, no PROTO line is logged.
        assertTrue(ShadowLog.getLogsForTag("PROTO").isEmpty());
        // logging on: no call logs the token
        L.toggle(true, null);
        try {
            UserInfoService.getInstance().get("token-b", A, 1, "1.0", "italk");
            UserInfoService.getInstance().update("token-b", B, 1, "1.0", "italk", new BaseUser(B).setNickname("Bo"));
            UserServiceImple.getInstance().info("token-b", A);
            GroupServiceImple.getInstance().info("token-b", "12");
            PushUserMetaService.getInstance().get("token-b", B);
            CommandServiceImple.getInstance().onlineList("token-b", B, 1, "1.0", "italk");
            PushUserDeviceService.getInstance().update("token-b", B, "b1", new PushUserDevice().setVersion("1.0"));
        } finally {
            L.toggle(false, null);
        }
        // Every captured log line is searched for the literal token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("token-b"));
        }
        // ImLoginInfo's toString must not contain the token either.
        assertFalse(new ImLoginInfo(B, "token-b", ImLoginInfo.LoginType.manual).toString().contains("token-b"));

        // the send status reaches this app's receivers only
        HCSender.INSTANCE.modifySendStatus("m1", 102);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent status = sent.get(sent.size() - 1);
        assertEquals("com.iqiyi.hotchat.msg.send.status", status.getAction());
        // The status broadcast is addressed to this app's own package, so other packages do not
        // receive it.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), status.getPackage());
    }

    /**
     * Wraps a queue in a BaseCallback. A null value is queued as the string "null", since
     * LinkedBlockingQueue does not accept null elements. An error is queued as its Throwable, so
     * an assert on the polled value then fails.
     */
    static <T> BaseCallback<T> callback(final LinkedBlockingQueue<Object> result) {
        return new BaseCallback<T>() {
            public void onNext(T value) {
                result.add(value == null ? "null" : value);
            }

            public void onError(Throwable throwable) {
                result.add(throwable);
            }

            public void onComplete() {
            }
        };
    }

    /**
     * Waits through ImSessionTest.await until the queue yields an element, and returns that
     * element, which is never null. The one-slot array carries the value out of the anonymous
     * Callable.
     */
    static Object poll(final LinkedBlockingQueue<Object> result) throws Exception {
        final Object[] got = new Object[1];
        ImSessionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                got[0] = result.poll();
                return got[0] != null;
            }
        });
        return got[0];
    }
}
