/*
 * Stand-in for the IM server, which can't be had: a small working server on loopback port 5333
 * that speaks the SDK's framed protocol (see the class comment). Tests and the StartIm example
 * start it; the SDK reaches it through HCConfig's host map.
 */
package imserver;

import com.iqiyi.hcim.connector.Mana;
import com.iqiyi.hcim.connector.Spell;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import com.google.protobuf.nano.MessageNano;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on loopback (port 5333, the framed protocol's port) and speaks the framing of Spell/Arcane/Mana: the 3-byte heartbeat (MAGIC 0 0),
 * or a 12-byte header (MAGIC, business, encryption, version, reserved, body length, key check,
 * the last 3 bytes of the body's MD5) and a body; business 3 carries a ProtoPackets.QYOneMessage.
 * It checks each auth against the users it is given and keeps one session a user: a login from
 * another device kicks the old one off (a kick-off command, then a conflict error). It answers
 * each request under the request's mId (authrsp, pong, msgrsp with the messageId, cmdrsp,
 * logoutrsp), routes messages, notices and commands to the logged-in user they are addressed to,
 * and hands a receiver's message ack on to the sender. setAnswering(false) makes the connections
 * open then go silent, as a dead connection does; a new connection is answered.
 */
public class ImServer implements Closeable {

    public static final int PORT = 5333;

    private final Map<String, String> tokens;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, String> senders = new ConcurrentHashMap<String, String>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final ServerSocket serverSocket;
    private final Set<Socket> silent = ConcurrentHashMap.newKeySet();

    /**
     * @param tokens each user id with its token
     */
    public ImServer(int port, Map<String, String> tokens) throws IOException {
        this.tokens = tokens;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread session = new Thread(new Session(serverSocket.accept()), "im-server-session");
                        session.setDaemon(true);
                        session.start();
                    }
                } catch (IOException closed) {
                    // close() ends the loop
                }
            }
        }, "im-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public boolean isOnline(String userId) {
        return sessions.containsKey(userId);
    }

    public void setAnswering(boolean answering) {
        if (answering) {
            silent.clear();
        } else {
            silent.addAll(sockets);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /**
     * Writes one frame: the header built by Spell, then the QYOneMessage's bytes.
     */
    public static void writeFrame(OutputStream out, QYOneMessage one) throws IOException {
        byte[] body = MessageNano.toByteArray(one);
        byte[] header = Spell.build(Spell.BUSINESS_QIM, body.length, md5(body)).toByteArray();
        synchronized (out) {
            out.write(header);
            out.write(body);
            out.flush();
        }
    }

    /**
     * Reads the next frame: its QYOneMessage, or null for a heartbeat, a frame of another business
     * or one that fails its body check.
     */
    public static QYOneMessage readFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[Spell.HEADER_LENGTH];
        in.readFully(header, 0, 3);
        if (header[0] != Mana.MAGIC) {
            throw new IOException("bad magic " + header[0]);
        }
        if (header[1] == 0 && header[2] == 0) {
            return null;
        }
        in.readFully(header, 3, Spell.HEADER_LENGTH - 3);
        Spell spell = Spell.parse(header);
        byte[] body = new byte[spell.getBodyLength()];
        in.readFully(body);
        boolean checked = Arrays.equals(spell.getBodyCheck(), Arrays.copyOfRange(md5(body), 13, 16));
        return checked && spell.getBusiness() == Spell.BUSINESS_QIM ? QYOneMessage.parseFrom(body) : null;
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        String userId;
        String deviceId;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            sockets.add(socket);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] heartbeat = new byte[]{Mana.MAGIC, 0, 0};
                while (true) {
                    QYOneMessage one = readFrame(in);
                    if (silent.contains(socket)) {
                        continue;
                    }
                    if (one == null) {
                        synchronized (out) {
                            out.write(heartbeat);
                            out.flush();
                        }
                    } else {
                        handle(one);
                    }
                }
            } catch (IOException closed) {
                if (userId != null) {
                    sessions.remove(userId, this);
                }
                sockets.remove(socket);
            }
        }

        private void handle(QYOneMessage one) throws IOException {
            QYOneMessage answer = new QYOneMessage();
            switch (one.getElementCase()) {
                case QYOneMessage.AUTH_FIELD_NUMBER:
                    answer.setAuthrsp(auth(one.getAuth()));
                    break;
                case QYOneMessage.PING_FIELD_NUMBER:
                    ProtoPackets.QPong pong = new ProtoPackets.QPong();
                    pong.mId = one.getPing().mId;
                    answer.setPong(pong);
                    break;
                case QYOneMessage.LOGOUT_FIELD_NUMBER:
                    ProtoPackets.QLogoutResponse logoutResponse = new ProtoPackets.QLogoutResponse();
                    logoutResponse.mId = one.getLogout().mId;
                    logoutResponse.code = "A00000";
                    answer.setLogoutrsp(logoutResponse);
                    sessions.remove(userId, this);
                    userId = null;
                    break;
                default:
                    if (userId == null || sessions.get(userId) != this) {
                        answer.setError(error(5, "{\"error\":\"not authenticated\"}"));
                    } else {
                        route(one, answer);
                    }
            }
            if (answer.getElementCase() != 0) {
                writeFrame(out, answer);
            }
        }

        private ProtoPackets.QAuthResponse auth(ProtoPackets.QAuth auth) throws IOException {
            ProtoPackets.QAuthResponse response = new ProtoPackets.QAuthResponse();
            response.mId = auth.mId;
            if (auth.authstr == null || !auth.authstr.equals(tokens.get(auth.userId))) {
                response.code = "A00001";
                response.msg = "token refused";
                return response;
            }
            userId = auth.userId;
            deviceId = auth.device == null ? "" : auth.device.deviceId;
            Session old = sessions.put(userId, this);
            if (old != null && old != this) {
                ProtoPackets.QCommand kickoff = new ProtoPackets.QCommand();
                kickoff.mId = UUID.randomUUID().toString();
                kickoff.cmdId = kickoff.mId;
                kickoff.type = 3;
                kickoff.content = "{\"deviceId\":\"" + deviceId + "\",\"platform\":\""
                        + (auth.device == null ? "" : auth.device.platform) + "\"}";
                old.send(new QYOneMessage().setCmd(kickoff));
                old.send(new QYOneMessage().setError(error(4, "{\"deviceId\":\"" + deviceId + "\"}")));
                old.userId = null;
            }
            response.code = "A00000";
            response.msg = "ok";
            response.sessionId = UUID.randomUUID().toString();
            return response;
        }

        private void route(QYOneMessage one, QYOneMessage answer) throws IOException {
            switch (one.getElementCase()) {
                case QYOneMessage.MSG_FIELD_NUMBER:
                    ProtoPackets.QMessage msg = one.getMsg();
                    senders.put(msg.messageId, userId);
                    deliver(msg.to, one);
                    ProtoPackets.QMessageResponse response = new ProtoPackets.QMessageResponse();
                    response.mId = msg.mId;
                    response.messageId = msg.messageId;
                    response.sessionType = msg.sessionType;
                    answer.setMsgrsp(response);
                    break;
                case QYOneMessage.MSGRSP_FIELD_NUMBER:
                    String sender = senders.remove(one.getMsgrsp().messageId);
                    Session senderSession = sender == null ? null : sessions.get(sender);
                    if (senderSession != null) {
                        senderSession.send(one);
                    }
                    break;
                case QYOneMessage.CMD_FIELD_NUMBER:
                    ProtoPackets.QCommand cmd = one.getCmd();
                    deliver(cmd.to, one);
                    ProtoPackets.QCommandResponse cmdResponse = new ProtoPackets.QCommandResponse();
                    cmdResponse.mId = cmd.mId;
                    cmdResponse.cmdId = cmd.cmdId;
                    cmdResponse.code = "A00000";
                    answer.setCmdrsp(cmdResponse);
                    break;
                case QYOneMessage.NOTICE_FIELD_NUMBER:
                    deliver(one.getNotice().to, one);
                    break;
                default:
                    answer.setError(error(1, "{\"error\":\"unsupported element " + one.getElementCase() + "\"}"));
            }
        }

        private void deliver(ProtoPackets.QUID to, QYOneMessage one) throws IOException {
            Session target = to == null ? null : sessions.get(to.user);
            if (target != null) {
                target.send(one);
            }
        }

        private void send(QYOneMessage one) throws IOException {
            writeFrame(out, one);
        }
    }

    private static ProtoPackets.QError error(int type, String info) {
        ProtoPackets.QError error = new ProtoPackets.QError();
        error.mId = UUID.randomUUID().toString();
        error.type = type;
        error.errorInfo = info;
        return error;
    }
}
