/*
 * Keeps one shared socket session to the IM server and runs the login, messaging and logout
 * exchanges over it. A caller first calls init, then connectSocket, optionally negotiate, then
 * authenticate. Each request/response exchange registers a collector filtered by reply type and
 * packet id, sends a protobuf QYOneMessage wrapped in an Arcane packet, and waits a bounded time
 * for the matching reply. Incoming Arcane packets arrive through onArcaneReceive and are handed to
 * the registered listeners. The isQimConnected flag records whether the last login succeeded and
 * is shared by login, logout, the close callbacks and kick-off handling.
 */
package com.iqiyi.hcim.connector;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.HeartbeatState;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.encode.EncoderUtils;
import com.iqiyi.hcim.utils.xmpp.XMPPUtils;
import com.iqiyi.nexus.Nexus;
import com.iqiyi.nexus.NexusConfiguration;
import com.iqiyi.nexus.NexusException;
import com.iqiyi.nexus.NexusListener;
import com.iqiyi.nexus.QOneCollector;
import com.iqiyi.nexus.filter.AndFilter;
import com.iqiyi.nexus.filter.IdFilter;
import com.iqiyi.nexus.filter.QiyiOneFilter;
import com.iqiyi.nexus.filter.TypeFilter;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Connecting to server.
 */
public enum Connector implements NexusListener, ArcaneListener {

    /**
     * The single enum constant makes every caller share one connection, one flag set and one set
     * of listeners.
     */
    INSTANCE;

    /**
     * Created lazily by getConnection and dropped by init when the domain changes; most methods
     * reach it through getConnection rather than this field directly.
     */
    private Nexus connection;
    private Context context;
    private String domain;
    private DataListener dataListener;
    private ConnectorCallback connectorCallback;
    /**
     * Set only after an OK or REPEAT_LOGIN auth reply; cleared by socket close callbacks, kick-off
     * or conflict packets, and a confirmed logout reply.
     */
    private boolean isQimConnected;
    /**
     * Counts non-network connect failures; onConnectError resets it only when the domain list
     * refresh reports success.
     */
    private int connectErrorCount;
    private QimMessageListener qimMessageListener;

    private boolean mDebuggerEnable;

    /**
     * Changing the domain nulls the old connection so getConnection builds a new Nexus for the new
     * domain. With the same domain the existing object is kept and getConnection only reconfigures
     * its host addresses.
     */
    public void init(Context context, String domain, boolean debuggerEnable) {

        this.context = context;
        this.mDebuggerEnable = debuggerEnable;

        if (!TextUtils.equals(this.domain, domain)) {
            this.domain = domain;
            connection = null;
        }
        connection = getConnection();
    }

    /**
     * Reports true once init has stored a non-null context; it says nothing about socket or login
     * state.
     */
    public boolean hasInit() {
        return context != null;
    }

    public void setConnectorCallback(ConnectorCallback callback) {
        this.connectorCallback = callback;
    }

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    public void setQimMessageListener(QimMessageListener listener) {
        this.qimMessageListener = listener;
    }

    /**
     * On first use builds a Nexus from a fresh configuration: plain socket with security mode
     * disabled, SASL on, no roster load, and presence sending taken from the SDK's auto-receive
     * setting. On later calls it refreshes host addresses on the existing object instead of
     * rebuilding it.
     */
    private Nexus getConnection() {
        Nexus nexus;
        if (connection == null) {

            NexusConfiguration config = new NexusConfiguration(domain);

            config.setDebuggerEnabled(mDebuggerEnable);
            config.setSecurityMode(NexusConfiguration.SecurityMode.disabled);
            config.setSASLAuthenticationEnabled(true);
            config.setSelfSignedCertificateEnabled(false);
            config.setRosterLoadedAtLogin(false);

            config.setSendPresence(HCSDK.INSTANCE.getConfig().isOfflineMessagesAutoReceive());

            nexus = connection = new Nexus(config);
        } else {
            connection.configHostAddresses();
            nexus = connection;
        }

        return nexus;
    }

    /**
     * 同步连接网络
     */
    public synchronized ConnectResult connectSocket() {

        Throwable throwable = null;
        Nexus connection;

        try {
            connection = getConnection();

            if (connection.isConnected()) {
                L.d("Connector, connectSocket, isConnected! Return True.");
                return new ConnectResult(true);
            }

            L.d("Connector, connectSocket, begin.");
            connection.connectSocket();
            L.d("Connector, connectSocket, connection isConnected: " + connection.isConnected());

            if (connection.isConnected()) {
                connection.addNexusListener(this);
                connection.setArcaneListener(this);

                if (connectorCallback != null) {
                    connectorCallback.onSocketConnected();
                }
                return new ConnectResult(true);
            }

        } catch (Throwable e) {
            throwable = e;
        }

        // A connect attempt that ends unconnected without throwing reaches here with a null
        // throwable and is reported as ERROR_OTHER "null throwable".
        ConnectResult connectResult = processConnectException(throwable);
        // Network-class errors are not counted, so only connect-refused, unreachable, timed-out
        // and other failures push toward a domain refresh.
        if (!ConnectResult.ERROR_NETWORK.equals(connectResult.getCode())) {
            onConnectError();
        }
        return connectResult;
    }

    /**
     * Classifies a connect failure by the wrapped cause's message text. For example, a
     * NexusException wrapping "Connection refused" gives ERROR_CONNECT; one wrapping any other
     * text, or no cause, gives ERROR_NETWORK; any non-Nexus throwable gives ERROR_OTHER with its
     * own message.
     */
    private ConnectResult processConnectException(Throwable throwable) {
        if (throwable == null) {
            return new ConnectResult(false, ConnectResult.ERROR_OTHER, "null throwable");
        }

        L.w(throwable);

        if (throwable instanceof NexusException) {
            Throwable wrapped = ((NexusException) throwable).getWrappedThrowable();
            String message = null;
            if (wrapped != null) {
                message = wrapped.getMessage();
            }
            if (message == null) {
                message = "";
            }
            if (message.contains("Connection refused")
                    || message.contains("Host unreachable")
                    || message.contains("Connection timed out")) {
                return new ConnectResult(false, ConnectResult.ERROR_CONNECT, message);
            } else {
                return new ConnectResult(false, ConnectResult.ERROR_NETWORK, message);
            }

        } else {
            return new ConnectResult(false, ConnectResult.ERROR_OTHER, throwable.getMessage());
        }
    }

    // After repeated connect failures, refresh the domain list.
    private synchronized void onConnectError() {
        // Post-increment means the first refresh is attempted on the fourth counted failure
        // (counter 3 before increment). If the refresh returns false the counter keeps growing, so
        // every later failure retries the refresh.
        if (connectErrorCount++ >= 3) {
            if (DomainManager.getInstance().update()) {
                connectErrorCount = 0;
            }
        }
    }

    /**
     * The collector is created before sending so a fast reply cannot arrive unobserved. Returns
     * null when the send reports failure or anything throws. The collector is always cancelled in
     * finally so it stops collecting once this exchange is over.
     */
    private ProtoPackets.QYOneMessage sendAndCollectOne(QiyiOneFilter filter, ProtoPackets.QYOneMessage sendOne, long timeout, TimeUnit timeUnit) {

        ProtoPackets.QYOneMessage receive = null;
        QOneCollector collector = null;
        try {
            collector = connection.createQOneCollector(filter);

            boolean isSuccess = sendOne(sendOne);
            if (isSuccess) {
                L.d("sendOne state: Success");
                receive = collector.nextResult(timeout, timeUnit);
            } else {
                L.d("sendOne state: Fail");
            }

        } catch (Throwable e) {
            e.printStackTrace();

        } finally {
            if (collector != null) {
                collector.cancel();
            }
        }

        return receive;
    }

    /**
     * Frames the serialized message as a BUSINESS_QIM Arcane packet; an empty serialization makes
     * castArcane throw to the caller.
     */
    private boolean sendOne(ProtoPackets.QYOneMessage sendOne) throws Exception {

        boolean isSuccess = castArcane(Spell.BUSINESS_QIM, ProtoPackets.QYOneMessage.toByteArray(sendOne));
        L.printProtoSent(sendOne);
        return isSuccess;

    }

    /**
     * Upgrades the current connection to TLS directly, with no negotiation; any exception becomes
     * false.
     */
    public boolean testTls() {

        boolean isSuccess;
        try {
            connection.startTls();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Sends a negotiation request and waits up to five seconds for the NEGRSP reply carrying the
     * same id. A missing reply goes to CodeUtils.checkNotNull, and any exception from there on
     * yields false. TLS is started only when the server's response sets needTLS.
     */
    public boolean negotiate() {

        boolean isSuccess;
        try {

            ProtoPackets.QNegotiation negotiation = Converter.convert(true);
            ProtoPackets.QYOneMessage sendOne = Converter.buildOne(negotiation);

            QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.NEGRSP_FIELD_NUMBER, negotiation.mId);
            ProtoPackets.QYOneMessage receiveOne = sendAndCollectOne(filter, sendOne, 5, TimeUnit.SECONDS);

            CodeUtils.checkNotNull(receiveOne);

            ProtoPackets.QNegotiationResponse negResponse = receiveOne.getNegrsp();
            boolean needTls = negResponse != null && negResponse.needTLS;
            L.d("Connector negotiate, negResponse needTls: " + needTls);

            if (needTls) {
                connection.startTls();
                L.d("Connector negotiate, start Tls successful!");
            }
            isSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
            L.e("Connector negotiate, error: " + e.getMessage());
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Synchronized with connectSocket so logins and connects do not interleave. Each failure path
     * reports to ConnState before returning, so the connection state machine and the returned
     * LoginResult stay consistent.
     */
    public synchronized LoginResult authenticate(ImLoginInfo loginInfo, ImDevice deviceInfo) {

        LoginResult result;

        try {
            // Both the local flag and ConnState must agree before the login is skipped as already
            // done.
            if (isQimConnected && ConnState.INSTANCE.isValidState()) {
                L.d("Connector authenticate, already connected.");
                ConnState.INSTANCE.onAlreadyLoggedIn();
                return LoginResult.ALREADY_CONNECTED;
            }

            if (!isNexusConnected()) {

                ConnectResult connectResult = this.connectSocket();
                if (!connectResult.isSuccess()) {
                    ConnState.getInstance().onLoginTimeout();
                    // The result keeps the connect failure's code and message so callers can tell
                    // socket problems from auth problems.
                    return LoginResult.SOCKET_TIMEOUT.setCode(connectResult.getCode()).setMessage(connectResult.getMessage());
                }

            }

            ProtoPackets.QAuth imAuth = Converter.convert(loginInfo, deviceInfo);
            ProtoPackets.QYOneMessage sendOne = Converter.buildOne(imAuth);

            QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.AUTHRSP_FIELD_NUMBER, imAuth.mId);
            L.d("ConnState is " + ConnState.INSTANCE.getConnState());
            // Waits up to ten seconds for an AUTHRSP with the request's id; other traffic arriving
            // meanwhile does not match the filter.
            ProtoPackets.QYOneMessage recvOne = sendAndCollectOne(filter, sendOne, 10, TimeUnit.SECONDS);
            if (recvOne == null) {
                ConnState.getInstance().onLoginTimeout();
                return LoginResult.SESSION_TIMEOUT.setCode(ConnectResult.ERROR_PROTO).setMessage("no response").setMid(imAuth.mId);
            }

            L.d("Connector authenticate, recvOne type: " + recvOne.getElementCase());
            String message = "response: " + recvOne.toString();

            ProtoPackets.QAuthResponse imAuthRsp = recvOne.getAuthrsp();
            // A reply that matched the filter but carries no auth response body is treated as a
            // rejected login, with the whole reply text as the message.
            if (null == imAuthRsp) {
                ConnState.getInstance().onLoginIncorrect();
                return LoginResult.AUTH_FAILED.setMessage(message).setMid(imAuth.mId);
            }

            L.d("Connector authenticate, message: (" + imAuthRsp.code + ") " + imAuthRsp.msg);
            result = processLoginResult(loginInfo, deviceInfo, imAuthRsp);
            return result.setMid(imAuth.mId);

        } catch (Throwable throwable) {
            // Any unexpected throwable is reported as a session timeout whose code is the
            // exception's simple class name.
            ConnState.getInstance().onLoginTimeout();
            String className = throwable.getClass().getSimpleName();
            String message = HCTools.codeLocation(throwable) + throwable.getMessage();

            L.e("Connector authenticate, " + className + ": " + message);
            result = LoginResult.SESSION_TIMEOUT.setCode(className).setMessage(message);
        }

        return result;
    }

    /**
     * Exceptions while checking are treated as not connected, so authenticate will then try
     * connectSocket.
     */
    private boolean isNexusConnected() {
        boolean isConnected;
        try {
            isConnected = getConnection().isConnected();

        } catch (Exception e) {
            L.e("Connector isNexusConnected, check connected", e);
            isConnected = false;
        }
        return isConnected;
    }


    /**
     * OK and REPEAT_LOGIN both count as logged in: state is updated, the session id and token are
     * persisted, and the flag is set. BIND_ERROR and SERVER_UNKNOWN are turned into
     * SESSION_TIMEOUT carrying the mapped code, for example "A00006" gives SESSION_TIMEOUT with
     * code A00006. The rest take the server's code and message.
     */
    private LoginResult processLoginResult(ImLoginInfo loginUserInfo, ImDevice device, ProtoPackets.QAuthResponse imAuthRsp) {

        LoginResult result = toLoginResult(imAuthRsp.code);

        switch (result) {
            case OK:
            case REPEAT_LOGIN:
                ConnState.getInstance().onLoginSuccess(loginUserInfo, device);
                storeSessionInfo(imAuthRsp.sessionId, imAuthRsp.hydratoken);
                setQimConnected();
                break;

            case BIND_ERROR:
            case SERVER_UNKNOWN:
                ConnState.getInstance().onLoginTimeout();
                // getMessage and getMid here read whatever was last stored on the shared enum
                // constant, since toLoginResult sets neither.
                return LoginResult.SESSION_TIMEOUT.setCode(result.getCode())
                        .setMessage(result.getMessage())
                        .setMid(result.getMid());

            default:
                ConnState.getInstance().onLoginIncorrect();
                // Reached for NOT_LAST_DEVICE and AUTH_FAILED; the server's raw code replaces the
                // constant's code, so an unknown code such as one not listed above is preserved in
                // AUTH_FAILED.
                result.setCode(imAuthRsp.code).setMessage(imAuthRsp.msg);
                break;
        }
        return result;
    }

    /**
     * Maps the server's result code to a LoginResult; any code not listed, including an empty
     * string, becomes AUTH_FAILED.
     */
    private LoginResult toLoginResult(String code) {

        LoginResult result;

        switch (code) {
            case "A00000":
                result = LoginResult.OK;
                break;

            case "A00005":
                result = LoginResult.NOT_LAST_DEVICE;
                break;

            case "A00006":
                result = LoginResult.BIND_ERROR;
                break;

            case "A00007":
                result = LoginResult.REPEAT_LOGIN;
                break;

            case "A10000":
                result = LoginResult.SERVER_UNKNOWN;
                break;

            default:
                result = LoginResult.AUTH_FAILED;
                break;
        }

        return result;
    }

    private synchronized void storeSessionInfo(String sessionId, String hydraToken) {
        HCPrefUtils.setQimSessionId(context, sessionId);
        HCPrefUtils.setHydraToken(context, hydraToken);
    }


    /**
     * Chooses the logout path by the connection's port type: the new port uses the protobuf logout
     * exchange, otherwise the socket is closed and prefs cleared.
     */
    public synchronized void logout() {
        try {
            boolean isQim = getConnection().isNewPort();

            if (isQim) {
                logoutQim();

            } else {
                logoutXmpp();
            }
        } catch (Exception e) {
            L.e("Connector logout, " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private void logoutQim() {
        if (isQimConnected) {
            ProtoPackets.QLogout imLogout = Converter.buildLogout(HCPrefUtils.getQimSessionId(context));
            ProtoPackets.QYOneMessage sendOne = Converter.buildOne(imLogout);

            QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.LOGOUTRSP_FIELD_NUMBER, imLogout.mId);

            ProtoPackets.QYOneMessage result = null;
            int countDown = 0;
            // countDown goes 0, 1, 2 before the check fails at 3, so at most three sends with five
            // seconds each are made; the same message and id are resent.
            while (result == null && countDown++ < 3) {
                result = sendAndCollectOne(filter, sendOne, 5, TimeUnit.SECONDS);
            }
            // Without any reply the flag stays set, although ConnState is still told about the
            // logout below.
            if (result != null) {
                setQimDisconnected();
            }

            ConnState.getInstance().onLogout();
        } else {
            L.d("Connector logoutQim, already disconnected.");
        }
    }

    private void logoutXmpp() {
        Nexus connection = getConnection();
        if (connection.isConnected()) {
            connection.disconnect();
        }
        // Clears all stored preferences, including the session id and token written at login.
        HCPrefUtils.clear(context);

        ConnState.getInstance().onLogout();
    }

    /**
     * Closes the socket without sending presence; close callbacks, if the connection fires them,
     * clear the login flag.
     */
    public synchronized void disconnect() {
        try {
            Nexus connection = getConnection();
            connection.disconnectWithoutPresence();

        } catch (Exception e) {
            L.e("Connector disconnect", e);
        }
    }

    /**
     * Sends a heartbeat packet and reports only whether sending threw; it waits for no reply.
     */
    public synchronized boolean ping() {

        boolean isSuccess;
        try {
            ConnectorHeartbeat packet = new ConnectorHeartbeat();
            getConnection().sendPacket(new PacketConverter(packet));
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Unlike ping, waits up to five seconds for a PONG with the same id and returns whether one
     * arrived.
     */
    public synchronized boolean pingIm() {

        ProtoPackets.QPing imPing = Converter.buildPing();
        ProtoPackets.QYOneMessage sendOne = Converter.buildOne(imPing);

        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.PONG_FIELD_NUMBER, imPing.mId);
        L.d("pingIm start");
        ProtoPackets.QYOneMessage receiveOne = sendAndCollectOne(filter, sendOne, 5, TimeUnit.SECONDS);
        L.d("pingIm finish");

        return receiveOne != null;
    }


    /**
     * Parses the user id out of the connection's user string and converts it with
     * NumUtils.parseLong.
     */
    public long getUserId() {
        String userIdStr = XMPPUtils.parseUserId(getConnection().getUser());
        return NumUtils.parseLong(userIdStr);
    }

    /**
     * Wraps the body in an Arcane packet with an MD5 header and sends it.
     */
    private boolean castArcane(int type, byte[] body) {

        boolean isSuccess = false;

        if (body == null || body.length == 0) {
            throw new NullPointerException("Message body is null or empty");
        }

        try {

            byte[] md5 = EncoderUtils.encodeMD5Byte(body);

            final Spell spell = Spell.build(type, body.length, md5);
            Arcane packet = new Arcane(spell, body);

            isSuccess = getConnection().sendPacket(new PacketConverter(packet));

        } catch (Throwable e) {
            L.e("Connector castArcane", e);
        }

        return isSuccess;
    }

    /**
     * Matches only replies whose element case equals the given field number and whose id equals
     * the request id.
     */
    private QiyiOneFilter buildTypeIdFilter(int type, String packetId) {
        return new AndFilter(new TypeFilter(type), new IdFilter(packetId));
    }

    /**
     * Sends raw bytes under any business type with no reply wait; empty bodies throw from
     * castArcane.
     */
    public void sendData(int type, byte[] body) {
        castArcane(type, body);
    }

    /**
     * Commands are tested first, then notices; anything else goes through the chat-message
     * exchange.
     */
    public String sendBaseMessage(BaseMessage message) throws TimeoutException {
        if (message instanceof BaseCommand) {
            return sendImCommand((BaseCommand) message);

        } else if (message instanceof BaseNotice) {
            return sendImNotice((BaseNotice) message);

        } else {
            return sendImMessage(message);
        }
    }

    /**
     * Returns null only when conversion yields nothing; otherwise returns the notice's id even if
     * the send failed.
     */
    private String sendImNotice(BaseNotice notice) throws TimeoutException {

        ProtoPackets.QNotice imNotice = Converter.convert(notice);
        if (imNotice == null) {
            return null;
        }
        ProtoPackets.QYOneMessage sendOne = Converter.buildOne(imNotice);

        //不管成功失败
        try {
            sendOne(sendOne);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notice.getMessageId();
    }

    /**
     * Throws TimeoutException when no MSGRSP with the same id arrives within five seconds,
     * including when the send itself failed.
     */
    public String sendImMessage(BaseMessage message) throws TimeoutException {


        ProtoPackets.QMessage imMessage = Converter.convert(message);
        ProtoPackets.QYOneMessage sendOne = Converter.buildOne(imMessage);

        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.MSGRSP_FIELD_NUMBER, imMessage.mId);
        ProtoPackets.QYOneMessage receiveOne = sendAndCollectOne(filter, sendOne, 5, TimeUnit.SECONDS);

        if (receiveOne == null) {
            throw new TimeoutException("Message Timeout.");
        }

        return message.getMessageId();

    }

    /**
     * Same exchange as sendImMessage but waits for a CMDRSP.
     */
    public String sendImCommand(BaseCommand command) throws TimeoutException {


        ProtoPackets.QCommand imCommand = Converter.convert(command);
        ProtoPackets.QYOneMessage sendOne = Converter.buildOne(imCommand);

        QiyiOneFilter filter = buildTypeIdFilter(ProtoPackets.QYOneMessage.CMDRSP_FIELD_NUMBER, imCommand.mId);
        ProtoPackets.QYOneMessage receiveOne = sendAndCollectOne(filter, sendOne, 5, TimeUnit.SECONDS);

        if (receiveOne == null) {
            throw new TimeoutException("Command Timeout.");
        }

        return command.getMessageId();

    }

    private void setQimConnected() {
        L.d("Connector, setQimConnected");
        isQimConnected = true;
    }

    private void setQimDisconnected() {
        L.d("Connector, setQimDisconnected");
        isQimConnected = false;
    }


    public boolean isQimConnected() {
        return isQimConnected;
    }

    /**
     * Called by the connection when the socket closes; the flag is cleared before the callback so
     * the callback sees the logged-out state.
     */
    @Override
    public void connectionClosed() {
        L.d("Connector, connectionClosed");
        setQimDisconnected();

        if (connectorCallback != null) {
            connectorCallback.onSocketClosed();
        }
    }

    @Override
    public void connectionClosedOnError(Throwable e) {
        L.d("Connector, connectionClosedOnError");
        setQimDisconnected();

        if (connectorCallback != null) {
            connectorCallback.onSocketClosedOnError(e);
        }

        if (e instanceof SocketException) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        L.d("Connector, reconnectingIn " + seconds + "s");
    }

    @Override
    public void reconnectionSuccessful() {
        L.d("Connector, reconnectionSuccessful");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        L.e("Connector, reconnectionFailed");
    }

    /**
     * With no data listener set, every incoming packet is dropped, including QIM ones. BUSINESS_IM
     * packets are ignored, and other business types are passed to the data listener as raw bytes.
     */
    @Override
    public void onArcaneReceive(Arcane arcane) throws Exception {

        if (dataListener == null) {
            L.d("Connector onArcaneReceive: dataListener == null");
            return;
        }

        final int biz = arcane.getSpell().getBusiness();
        L.d("Connector onArcaneReceive, biz: " + biz);
        switch (biz) {
            case Spell.BUSINESS_QIM:
                processQimArcane(arcane);
                break;

            case Spell.BUSINESS_IM:
                //ignore
                break;

            default:
                dataListener.onDataReceived(biz, arcane.getBody());
                break;
        }
    }

    /**
     * Parses the body as a QYOneMessage and dispatches by element case to the QIM listener.
     * Element cases without a branch, such as PONG or AUTHRSP, reach no listener here.
     */
    private void processQimArcane(Arcane arcane) throws InvalidProtocolBufferNanoException {
        L.d("Connector processQimArcane");
        Spell spell = arcane.getSpell();

        if (spell.getBusiness() == Spell.BUSINESS_QIM && arcane.getBody() != null) {

            ProtoPackets.QYOneMessage imOne = ProtoPackets.QYOneMessage.parseFrom(arcane.getBody());
            int typeCase = imOne.getElementCase();

            L.d("Connector processQimArcane, parse one, case: " + typeCase);

            switch (typeCase) {
                case ProtoPackets.QYOneMessage.MSG_FIELD_NUMBER: {
                    //聊天消息
                    BaseMessage message = Converter.convert(imOne.getMsg());

                    //消息有可能来自长连接，所以去掉标志位
                    qimMessageListener.onMessageReceived(message.setFromCloudStore(false));
                    break;
                }

                case ProtoPackets.QYOneMessage.MSGRSP_FIELD_NUMBER: {
                    String messageId = Converter.convert(imOne.getMsgrsp());
                    qimMessageListener.onMessageResponseReceived(messageId);
                    break;
                }

                case ProtoPackets.QYOneMessage.CMD_FIELD_NUMBER: {
                    //广播/群指令等消息
                    BaseCommand command = Converter.convert(imOne.getCmd());
                    // Runs before the listener so a kick-off has already cleared the login flag
                    // when onCommandReceived is called.
                    checkSpecialMessage(command);
                    qimMessageListener.onCommandReceived(command);
                    break;
                }

                case ProtoPackets.QYOneMessage.ERROR_FIELD_NUMBER: {
                    //错误信息
                    L.e("Connector, processQimArcane, parse error: " + imOne.toString());
                    BaseError error = Converter.convert(imOne.getError());
                    checkSpecialMessage(error);
                    qimMessageListener.onErrorReceived(error);
                    break;
                }

                case ProtoPackets.QYOneMessage.NOTICE_FIELD_NUMBER: {
                    //已读回执等消息
                    BaseNotice notice = Converter.convert(imOne.getNotice());
                    qimMessageListener.onNoticeReceived(notice);
                    break;
                }
            }

            // every case except ping counts as received traffic
            if (typeCase != ProtoPackets.QYOneMessage.PONG_FIELD_NUMBER) {
                HeartbeatState.onMessageReceived();
            }
        }
    }

    /**
     * Kick-off commands and conflict errors both end the login session locally by clearing the
     * flag; other objects, and null, change nothing.
     */
    private void checkSpecialMessage(Object object) {
        if (object != null) {
            if (object instanceof KickoffCommand) {
                setQimDisconnected();
            }

            if (object instanceof ConflictError) {
                setQimDisconnected();
            }

        }
    }

    /**
     * Acknowledges a received message without waiting for a reply; any error, including an empty
     * body, is logged and swallowed.
     */
    public void sendMessageResponse(String messageId, BaseMessage.SessionType sessionType) {
        try {
            ProtoPackets.QMessageResponse imMsgRsp = Converter.buildMessageResponse(messageId, sessionType);
            sendOne(Converter.buildOne(imMsgRsp));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Constants are shared singletons, so setMid, setCode and setMessage change global state that
     * remains until the next call overwrites it. Constants built with a code start with that code;
     * the others start with null.
     */
    public enum LoginResult {
        OK("A00000"),
        SESSION_TIMEOUT,
        SOCKET_TIMEOUT,
        AUTH_FAILED,
        STATE_ERROR,
        ALREADY_CONNECTED,
        NOT_LAST_DEVICE("A00005"),
        BIND_ERROR("A00006"),
        REPEAT_LOGIN("A00007"),
        SERVER_UNKNOWN("A10000"),
        OTHER_ERROR,
        ;

        String mid;
        String code;
        String message;
        LoginResult(){}

        LoginResult(String code) {
            this.code = code;
        }

        public String getMid() {
            return mid;
        }

        public LoginResult setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public String getCode() {
            return code;
        }

        public LoginResult setCode(String code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public LoginResult setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * Omits null parts; for example OK with mid "m1" and no message prints "[OK]
         * <m1>(A00000)".
         */
        @Override
        public String toString() {
            return "[" + name() + "] "
                    + (mid == null ? "" : ("<" + mid + ">"))
                    + (code == null ? "" : ("(" + code + ")"))
                    + (message == null ? "" : (" " + message))
                    ;
        }
    }

    /**
     * Success results built with the one-argument constructor carry null code and message.
     */
    public static class ConnectResult {

        public static final String ERROR_NETWORK = "C00003";
        static final String ERROR_CONNECT = "C00001";
        static final String ERROR_PROTO = "C00002";
        static final String ERROR_OTHER = "C00004";

        private boolean success;
        private String code;
        private String message;

        ConnectResult(boolean success) {
            this.success = success;
        }

        ConnectResult(boolean success, String code, String message) {
            this.success = success;
            this.code = code;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * toString returns the wire value rather than the constant name, for example DEVICE prints
     * "anonymous".
     */
    public enum SaslType {
        ATOKEN("atoken"),
        DEVICE("anonymous"),//匿名登录
        PASSPORT("passport_authcookie"),//passport的cookie
        QTOKEN("qtoken"),
        OPEN_APP("open_app"),
        DEMO("demo");

        private String value;

        SaslType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Called from connectSocket after a fresh connect and from the connection's close callbacks.
     */
    public interface ConnectorCallback {
        void onSocketConnected();

        void onSocketClosedOnError(Throwable e);

        void onSocketClosed();
    }

    public interface DataListener {
        void onDataReceived(int biz, byte[] body);
    }

    /**
     * Receives parsed QIM traffic from processQimArcane; onMessageResponseReceived gets the id
     * extracted from a MSGRSP.
     */
    public interface QimMessageListener {
        void onMessageResponseReceived(String mid);

        void onMessageReceived(BaseMessage message);

        void onErrorReceived(BaseError error);

        void onCommandReceived(BaseCommand command);

        void onNoticeReceived(BaseNotice notice);
    }
}
