/*
 * Runs HCSDK's login, sending, receiving, kick-off, heartbeat and logout against an ImServer on
 * loopback, with the SDK as user B and ImPeer sockets as A and as B's second device. The SDK and
 * the server live in static state. The first setUp starts the server, inits the SDK and registers
 * inbox as the sender's listener; every setUp then sets inbox as the receiver's listener and
 * empties its queue. Every SDK callback lands in inbox.events, and tests take events out by class
 * with inbox.next, skipping unrelated ones. Login results go through callback into a queue that
 * poll drains while AndroidHost.until runs the main looper, and loggedIn and logout put the SDK in
 * the state each test needs.
 */
package com.iqiyi.hcim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCPing;
import com.iqiyi.hcim.core.im.HCReceiver;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.core.im.HCSender;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.nexus.packet.Message;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.talmefen.AndroidHost;

import imserver.ImServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The IM session jobs against the stand-in server: the SDK is user B (device b1); user A, and B's
 * second device b2, are bare peers. The SDK is one per process, so it is set up once and each
 * test brings it to the state it starts from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSessionTest {

    /**
     * Uids of the two users; USERS maps each one to the token the server accepts.
     */
    static final String A = "1001";
    static final String B = "1002";
    static final Map<String, String> USERS = new HashMap<String, String>();
    static ImServer server;
    /**
     * Shared by every test and registered with the SDK, so its queue must be emptied between
     * tests.
     */
    static final Inbox inbox = new Inbox();

    @Before
    public void setUp() throws Exception {
        // Only on the first test: the server and the SDK outlive each test.
        if (server == null) {
            USERS.put(A, "token-a");
            USERS.put(B, "token-b");
            server = new ImServer(ImServer.PORT, USERS);
            initSdk("tvguo");
            // The send listener is set once; the receive listener below is set before every test.
            HCSender.INSTANCE.build(inbox);
        }
        HCReceiver.INSTANCE.build(inbox);
        // Drops events left over from the previous test.
        inbox.events.clear();
    }

    /** Sets the SDK up as B's phone b1 in the given service, its hosts on loopback, and starts its service. */
    public static void initSdk(String service) throws Exception {
        Map<String, String> hosts = new HashMap<String, String>();
        hosts.put("connector", "127.0.0.1");
        hosts.put("api", "127.0.0.1");
        hosts.put("history", "127.0.0.1");
        final Application app = RuntimeEnvironment.getApplication();
        // b1 becomes this device's unique id, auth goes by ATOKEN, and keep-alive is off.
        HCSDK.init(app, new HCConfig().setServiceName(service).setBusiness(service)
                .setResource("phone").setClientVersion("1.0").setUniqueId("b1")
                .setAuthType(Connector.SaslType.ATOKEN).setAlwaysKeepAlive(false).setHostMap(hosts));
        // init asks Robolectric to start the SDK's service; the test waits until that request is
        // queued, and AndroidHost.startServices then runs it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        AndroidHost.startServices();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Logs out first, so the server is closed under a session that has already ended.
        logout();
        server.close();
    }

    @Test
    public void loginReloginAndWrongToken() throws Exception {
        assertEquals("ok", login("token-b"));
        assertTrue(ConnState.INSTANCE.isValidState());
        assertTrue(Connector.INSTANCE.isQimConnected());

        // the server goes away and comes back: relogin authenticates again with what was stored
        server.close();
        // Relogin needs the SDK to have noticed the lost connection first.
        await(notConnected());
        server = new ImServer(ImServer.PORT, USERS);
        assertEquals("ok", poll(relogin()));
        assertTrue(server.isOnline(B));

        logout();
        // A token the server does not know gives AUTH_FAILED, whose message starts with the
        // server's code, and the state falls back to INIT.
        assertEquals(HCLogin.ResultCode.AUTH_FAILED, login("token-x"));
        assertTrue(HCLogin.ResultCode.AUTH_FAILED.getMessage().startsWith("A00001"));
        assertTrue(ConnState.INSTANCE.isInitState());
    }

    @Test
    public void loginAnswersOtherThanOkReachTheCallback() throws Exception {
        loggedIn();
        server.close();
        // the SDK has seen its connection end, so the next login connects anew
        await(notConnected());
        // An array so the connection threads read whatever code the test sets before each login.
        final String[] answer = {"A10000"};
        // Kept so finally can close every accepted connection.
        final List<Socket> sockets = new ArrayList<Socket>();
        // a bare server in the stand-in's place answers each login with the code in answer[0]
        final ServerSocket bare = new ServerSocket();
        // Set before bind, so the port can be taken again while the old server's connections
        // linger.
        bare.setReuseAddress(true);
        // bind is retried by await until the closed ImServer has released the port.
        await(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    bare.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ImServer.PORT));
                    return true;
                } catch (IOException stillBound) {
                    return false; // a closed server's port is free once its accepting thread has left
                }
            }
        });
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // Each accepted connection gets its own reader thread, and the accept loop
                        // runs until bare is closed.
                        final Socket socket = bare.accept();
                        sockets.add(socket);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    DataInputStream in = new DataInputStream(socket.getInputStream());
                                    while (true) {
                                        QYOneMessage one = ImServer.readFrame(in);
                                        // Only auth frames get an answer; every other frame is
                                        // read and ignored.
                                        if (one != null && one.getElementCase() == QYOneMessage.AUTH_FIELD_NUMBER) {
                                            ProtoPackets.QAuthResponse response = new ProtoPackets.QAuthResponse();
                                            // Echoes the auth's mId together with the chosen code.
                                            response.mId = one.getAuth().mId;
                                            response.code = answer[0];
                                            ImServer.writeFrame(socket.getOutputStream(), new QYOneMessage().setAuthrsp(response));
                                        }
                                    }
                                } catch (IOException closed) {
                                    // the SDK or the test ended the connection
                                }
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                    // the test closed the server
                }
            }
        }).start();
        try {
            // the server can't tell yet: a timeout, to be tried again, not a wrong login
            answer[0] = "A10000";
            assertEquals(HCLogin.ResultCode.TIMEOUT, login("token-b"));
            // not the last device: the connector takes it as an incorrect login, and so does the callback
            answer[0] = "A00005";
            assertEquals(HCLogin.ResultCode.AUTH_FAILED, login("token-b"));
            assertTrue(HCLogin.ResultCode.AUTH_FAILED.getMessage().startsWith("A00005"));
            // a last login that passes, so the SDK shows when its connection to the bare server ends
            answer[0] = "A00000";
            assertEquals("ok", login("token-b"));
        } finally {
            // Closing bare ends the accept loop and closing each socket ends its reader, after
            // which the SDK sees the connection gone.
            bare.close();
            for (Socket socket : sockets) {
                socket.close();
            }
            await(notConnected());
            // Brings the real server back for the following tests, retrying until the port is
            // free.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    try {
                        server = new ImServer(ImServer.PORT, USERS);
                        return true;
                    } catch (IOException stillBound) {
                        return false;
                    }
                }
            });
        }
    }

    @Test
    public void storedConfigKeepsItsAuthType() throws Exception {
        // Reads back the config JSON that HCSDK stored in prefs and rebuilds it with
        // HCConfig.fill.
        HCConfig stored = HCConfig.fill(new JSONObject(HCPrefUtils.getConfig(HCSDK.INSTANCE.getSDKContext())));
        // The auth type survives the round trip as ATOKEN, as given in initSdk.
        assertEquals(Connector.SaslType.ATOKEN, stored.getAuthType());
        assertEquals("tvguo", stored.getServiceName());
    }

    @Test
    public void loginWithEmptyTokenIsRefusedBeforeConnecting() throws Exception {
        // An empty token fails at once, with a message naming the empty token.
        assertEquals(HCLogin.ResultCode.AUTH_FAILED, login(""));
        assertTrue(HCLogin.ResultCode.AUTH_FAILED.getMessage().endsWith("auth token is null or empty."));
    }

    @Test
    public void messageNoticeAndReceiptReachThePeer() throws Exception {
        loggedIn();
        try (ImPeer a = new ImPeer(A, "token-a", "a1")) {
            // The message reaches A as a QMessage from B, and the send listener then reports it
            // sent under the same id.
            HCSender.INSTANCE.sendMessage(new BaseMessage("hello A").setType(BaseMessage.Type.TEXT).setTo(A));
            ProtoPackets.QMessage msg = a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg();
            assertEquals("hello A", msg.bodyContent);
            assertEquals(B, msg.from.user);
            BaseMessage sent = inbox.next(Sent.class).message;
            assertEquals(msg.messageId, sent.getMessageId());
            assertEquals(BaseMessage.STATUS_SENT, sent.getSendStatus());
            HCSender.INSTANCE.sendMessage(new BaseMessage("{}").setType(BaseMessage.Type.REDBAG).setTo(A));
            // REDBAG goes out as messageType 14.
            assertEquals(14, a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().msgTypeInfo.messageType);

            HCSender.INSTANCE.sendNotice((BaseNotice) new BaseNotice("typing").setCustomType("state").setTo(A));
            ProtoPackets.QNotice notice = a.next(QYOneMessage.NOTICE_FIELD_NUMBER).getNotice();
            assertEquals("typing", notice.content);
            assertEquals("state", notice.extTypeName);

            // A receipt for A's message m-from-a with store id 7; it travels as a message packet
            // carrying msgReceipt.
            HCSender.INSTANCE.sendReceipt((ReceiptMessage) new ReceiptMessage(2, "m-from-a", 7).setTo(A));
            ProtoPackets.QMessageReceipt receipt = a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().msgReceipt;
            assertEquals("m-from-a", receipt.messageId);
            assertEquals(7, receipt.storeId);
        }
    }

    @Test
    public void sendingBeforeLoginWaitsForTheLogin() throws Exception {
        // Logged out first, so the message below has to wait for a login.
        logout();
        try (ImPeer a = new ImPeer(A, "token-a", "a1")) {
            // Sent while logged out; the login below is what lets it go to A.
            HCSender.INSTANCE.sendMessage(new BaseMessage("early").setType(BaseMessage.Type.TEXT).setTo(A));
            assertEquals("ok", login("token-b"));
            assertEquals("early", a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().bodyContent);
        }
    }

    @Test
    public void afterAFailedSendANewMessageEndsTheWaitAndAReloadSendsNothingTwice() throws Exception {
        loggedIn();
        try (ImPeer a = new ImPeer(A, "token-a", "a1")) {
            // neither valid nor invalid: the notice waits 3 s, and two messages queue behind it
            ConnState.INSTANCE.setConnState(6003);
            HCSender.INSTANCE.sendNotice((BaseNotice) new BaseNotice("typing").setCustomType("state").setTo(A));
            for (String body : new String[]{"waiting 1", "waiting 2"}) {
                BaseMessage waiting = new BaseMessage(body).setType(BaseMessage.Type.TEXT).setTo(A);
                HCSender.INSTANCE.sendMessage(waiting);
                inbox.sending.add(waiting); // the store still holds it as sending
            }
            // invalid: the notice can't go over HTTP and fails, then the sender waits up to 30 s
            ConnState.INSTANCE.setConnState(6002);
            // The failed notice is the first Sent event, with STATUS_FAILED.
            assertEquals(BaseMessage.STATUS_FAILED, inbox.next(Sent.class).message.getSendStatus());
            ConnState.INSTANCE.setConnState(6001);
            // Reloads from getSortedSendingMessages, which returns a copy of inbox.sending:
            // waiting 1, then waiting 2.
            HCSender.INSTANCE.initMessageQueue();
            // The new message ends the sender's wait; A then gets the two reloaded messages before
            // it.
            HCSender.INSTANCE.sendMessage(new BaseMessage("new").setType(BaseMessage.Type.TEXT).setTo(A));
            assertEquals("waiting 1", a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().bodyContent);
            assertEquals("waiting 2", a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().bodyContent);
            assertEquals("new", a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().bodyContent);
            // Had any earlier message gone out twice, its copy would come before this one and fail
            // the check, so this proves nothing repeats.
            HCSender.INSTANCE.sendMessage(new BaseMessage("last").setType(BaseMessage.Type.TEXT).setTo(A));
            assertEquals("last", a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().bodyContent);
        } finally {
            // Emptied even when the test fails, so later reloads find no message marked as
            // sending.
            inbox.sending.clear();
        }
    }

    @Test
    public void messageFromPeerIsReceivedAndAcknowledged() throws Exception {
        loggedIn();
        try (ImPeer a = new ImPeer(A, "token-a", "a1")) {
            // A sends m-1 to B, and the server answers A with a msgrsp first.
            a.send(a.message(B, "m-1", "hello B"));
            assertEquals("m-1", a.next(QYOneMessage.MSGRSP_FIELD_NUMBER).getMsgrsp().messageId); // the server's answer
            // B's SDK passes the message to the receive listener with its body and sender.
            BaseMessage received = inbox.next(BaseMessage.class);
            assertEquals("hello B", received.getBody());
            assertEquals(A, received.getFrom());
            assertEquals("m-1", a.next(QYOneMessage.MSGRSP_FIELD_NUMBER).getMsgrsp().messageId); // B's ack, handed on

            // an XML message with the revoke itype but no revoke object is an ordinary message
            Message xml = new Message();
            xml.setType(Message.Type.chat);
            // The sender is written as uid@domain, in the tvguo domain the SDK uses.
            xml.setFrom(A + "@tvguo");
            xml.setMsgId("m-2");
            xml.setBody("{\"itype\":\"revoke\"}", 0);
            HCReceiver.INSTANCE.processMessage(xml);
            assertEquals("{\"itype\":\"revoke\"}", inbox.next(BaseMessage.class).getBody());
        }
    }

    @Test
    public void noticeAndCommandReachTheBinderCallback() throws Exception {
        loggedIn();
        // Notices and commands are checked through the binder's callback, which inbox also
        // implements.
        IMBinder binder = IMService.getImBinder();
        binder.setImNewFeatureCallback(inbox);
        try (ImPeer a = new ImPeer(A, "token-a", "a1")) {
            a.send(a.notice(B, "n-1", "cast", "{\"play\":1}"));
            BaseNotice received = inbox.next(BaseNotice.class);
            assertEquals("{\"play\":1}", received.getBody());
            assertEquals("cast", received.getCustomType());
            a.send(a.notice(B, "n-2", "cast", "pause"));
            assertEquals("pause", inbox.next(BaseNotice.class).getBody());

            // A command of type 1 reaches the listener with its content as the body.
            a.send(a.command(B, "c-1", 1, "{\"volume\":3}"));
            assertEquals("{\"volume\":3}", inbox.next(BaseCommand.class).getBody());

            HCSender.INSTANCE.sendMessage(new BaseMessage("to A").setType(BaseMessage.Type.TEXT).setTo(A));
            String messageId = a.next(QYOneMessage.MSG_FIELD_NUMBER).getMsg().messageId;
            // The acknowledgement arrives as a String event whose id equals the messageId A saw.
            assertEquals(messageId, inbox.next(String.class));
        }
    }

    @Test
    public void revokeAndQueryCommands() throws Exception {
        loggedIn();
        try (ImPeer a = new ImPeer(A, "token-a", "a1")) {
            RevokeCommand revoke = new RevokeCommand("m-9");
            revoke.setBody("{\"revoke\":{\"messageId\":\"m-9\",\"userId\":1001}}").setTo(A);
            HCSender.INSTANCE.sendMessage(revoke);
            ProtoPackets.QCommand cmd = a.next(QYOneMessage.CMD_FIELD_NUMBER).getCmd();
            // A revoke leaves the SDK as a command of type 2.
            assertEquals(2, cmd.type);

            a.send(a.command(B, "c-q", 5, "{\"query\":\"state\"}"));
            // The type 2 command from A is the revoke the listener gets, with its message id and A
            // as the sender.
            a.send(a.command(B, "c-r", 2, "{\"revoke\":{\"messageId\":\"m-8\",\"from\":\"1001\",\"userId\":1002}}"));
            // the query is answered inside the SDK: the listener's first command is the revoke
            RevokeCommand received = (RevokeCommand) inbox.next(BaseCommand.class);
            assertEquals("m-8", received.getRevokeMessageId());
            assertEquals(A, received.getFrom());
        }
    }

    @Test
    public void loginFromAnotherDeviceKicksTheSdkOff() throws Exception {
        loggedIn();
        // b2 logs in as B from another device; the server accepted it, since ImPeer's constructor
        // only returns after A00000.
        try (ImPeer b2 = new ImPeer(B, "token-b", "b2")) {
            // The SDK first reports a kick-off naming b2, then a ConflictError, and is then back
            // in INIT and disconnected.
            KickoffCommand kickoff = (KickoffCommand) inbox.next(BaseCommand.class);
            assertEquals("b2", kickoff.getKicker().getDeviceId());
            assertNotNull(inbox.next(ConflictError.class));
            assertTrue(ConnState.INSTANCE.isInitState());
            assertFalse(Connector.INSTANCE.isQimConnected());
        }
    }

    @Test
    public void pingReadsPongsAndFailsWhenTheServerIsSilent() throws Exception {
        loggedIn();
        // Read before the ping, so only this ping's increment is checked.
        int pings = com.iqiyi.hcim.manager.HeartbeatState.getPingCount();
        HCPing.INSTANCE.sendHeartbeat(RuntimeEnvironment.getApplication());
        assertEquals(pings + 1, com.iqiyi.hcim.manager.HeartbeatState.getPingCount());
        assertTrue(ConnState.INSTANCE.isValidState());

        // The server stops answering, so this ping gets no pong.
        server.setAnswering(false);
        HCPing.INSTANCE.sendHeartbeat(RuntimeEnvironment.getApplication());
        List<String> sent = new ArrayList<String>();
        // Collects the action of every broadcast the app has sent; the ping timeout must be among
        // them.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.contains("com.iqiyi.hotchat.connect.ping.timeout"));
        // Answering again lets the SDK's restart loop log in.
        server.setAnswering(true);
        // The failed ping starts the SDK's own restart loop, which logs in again with what was
        // stored on a new connection; the next test starts once it is back and the loop's task
        // is over (a relogin queued after it finds the SDK connected).
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ConnState.INSTANCE.isValidState() && Connector.INSTANCE.isQimConnected() && server.isOnline(B);
            }
        });
        assertEquals("ok", poll(relogin()));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loggedIn();
        logout();
        // Both the connector and the server see the session as ended.
        assertFalse(Connector.INSTANCE.isQimConnected());
        assertFalse(server.isOnline(B));
    }

    // ---- helpers ----

    static class Inbox implements HCReceiver.OnReceiveListener, IMBinder.ImNewFeatureCallback, HCSender.OnSendListener {
        /**
         * Every callback adds here from whatever thread it runs on; next takes events out.
         */
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        /**
         * What getSortedSendingMessages hands the sender when its queue reloads.
         */
        final List<BaseMessage> sending = new ArrayList<BaseMessage>();

        <T> T next(Class<T> type) throws InterruptedException {
            // A 15 s deadline fixed on entry; on timeout this throws an AssertionError naming the
            // class, where ImPeer.next returns null.
            long end = System.currentTimeMillis() + 15000;
            Object event;
            while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                // Events of other classes are removed and dropped; for BaseMessage, commands and
                // notices are skipped too, so only plain messages match.
                if (type.isInstance(event) && (type != BaseMessage.class
                        || !(event instanceof BaseCommand || event instanceof BaseNotice))) {
                    return type.cast(event);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }

        public boolean onMessageReceive(BaseMessage message) {
            return events.add(message);
        }

        public boolean onNoticeReceive(BaseNotice notice) {
            return events.add(notice);
        }

        public boolean onCommandReceive(BaseCommand command) {
            return events.add(command);
        }

        public void onErrorReceive(BaseError error) {
            events.add(error);
        }

        /**
         * Both acknowledgement callbacks add the bare id, and String events come from nowhere
         * else.
         */
        public void onMessageACKReceive(String messageId) {
            events.add(messageId);
        }

        public void onMessageAckReceive(String messageId) {
            events.add(messageId);
        }

        /**
         * A copy, so the test's later changes to sending do not reach the sender.
         */
        public List<BaseMessage> getSortedSendingMessages() {
            return new ArrayList<BaseMessage>(sending);
        }

        /**
         * Wrapped in Sent, so next never takes a sent message for a received BaseMessage.
         */
        public void onMessageSent(BaseMessage message) {
            events.add(new Sent(message));
        }

        public boolean isMessageSent(String messageId) {
            // False for every id, so the sender is told that none of the reloaded messages went
            // out.
            return false;
        }
    }

    static class Sent {
        final BaseMessage message;

        Sent(BaseMessage message) {
            this.message = message;
        }
    }

    /**
     * Logs in as B with a manual login and the device name b-phone, and returns "ok" or the
     * ResultCode the callback got.
     */
    public static Object login(String token) throws Exception {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
        HCLogin.INSTANCE.login(new ImLoginInfo(B, token, ImLoginInfo.LoginType.manual),
                new ImDevice().setDeviceName("b-phone"), callback(result));
        return poll(result);
    }

    static void loggedIn() throws Exception {
        // Logs in only when the SDK is not both valid and connected; events are cleared either
        // way.
        if (!ConnState.INSTANCE.isValidState() || !Connector.INSTANCE.isQimConnected()) {
            assertEquals("ok", login("token-b"));
        }
        inbox.events.clear();
    }

    static void logout() throws Exception {
        // Waits until the SDK is in INIT and the server no longer lists B, then for the logout
        // task.
        HCLogin.INSTANCE.logout(null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ConnState.INSTANCE.isInitState() && !server.isOnline(B);
            }
        });
        afterLogout();
    }

    /**
     * Waits for the SDK's logout task: it commits prefs on HCLogin's thread after the state reads
     * INIT, and a test that ends before that loses the write (Robolectric resets its queued work)
     * with the thread waiting on it. HCLogin runs its tasks in order, and a relogin in INIT
     * answers at once.
     */
    public static void afterLogout() throws Exception {
        assertEquals(HCLogin.ResultCode.STATE_ERROR, poll(relogin()));
    }

    /**
     * Returns the queue without waiting, so callers can poll it or act first.
     */
    static LinkedBlockingQueue<Object> relogin() {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
        HCLogin.INSTANCE.relogin(callback(result));
        return result;
    }

    static Callable<Boolean> notConnected() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !Connector.INSTANCE.isQimConnected();
            }
        };
    }

    /**
     * Success becomes the string "ok" and failure the ResultCode itself, which is why tests
     * compare against either.
     */
    static HCLogin.Callback callback(final LinkedBlockingQueue<Object> result) {
        return new HCLogin.Callback() {
            public void onSuccess() {
                result.add("ok");
            }

            public void onFailure(HCLogin.ResultCode resultCode) {
                result.add(resultCode);
            }
        };
    }

    /** Runs the main looper (where login results are posted) until a result arrives. */
    static Object poll(LinkedBlockingQueue<Object> result) throws Exception {
        final Object[] got = new Object[1];
        final LinkedBlockingQueue<Object> queue = result;
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A non-blocking poll, repeated by await while the main looper runs.
                got[0] = queue.poll();
                return got[0] != null;
            }
        });
        return got[0];
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // A 30 s limit for every wait in these tests, in PushServiceTest and in StartPush.
        AndroidHost.until(condition, 30000);
    }
}
