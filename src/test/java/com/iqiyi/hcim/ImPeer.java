/*
 * Acts as a second IM user over a raw socket. The constructor connects to ImServer on loopback,
 * starts a daemon thread that reads frames into a queue, then authenticates and waits for the
 * answer. Tests build packets with message, notice and command, send them with send, and take
 * replies with next, which waits up to 10 seconds for a packet of the wanted kind. close ends the
 * socket, and with it the reader thread.
 */
package com.iqiyi.hcim;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import imserver.ImServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other end of a conversation in the IM tests: a bare client of the stand-in server that
 * frames its packets as ImServer does and keeps what it receives.
 */
public class ImPeer implements AutoCloseable {

    final String uid;
    private final Socket socket;
    /**
     * Filled by the reader thread and drained by next; packets that next skips are removed and
     * lost.
     */
    private final LinkedBlockingQueue<QYOneMessage> received = new LinkedBlockingQueue<QYOneMessage>();

    public ImPeer(String uid, String token, String deviceId) throws Exception {
        this.uid = uid;
        socket = new Socket(InetAddress.getLoopbackAddress(), ImServer.PORT);
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Frames that read as null are dropped, not queued.
                        QYOneMessage one = ImServer.readFrame(in);
                        if (one != null) {
                            received.add(one);
                        }
                    }
                } catch (IOException closed) {
                    // the test closed the peer
                }
            }
        });
        // A daemon, so a peer left open does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        ProtoPackets.QAuth auth = new ProtoPackets.QAuth();
        // The auth packet's mId is the uid plus "-auth", e.g. 3001-auth.
        auth.mId = uid + "-auth";
        auth.userId = uid;
        auth.authstr = token;
        auth.device = new ProtoPackets.QDevice();
        auth.device.deviceId = deviceId;
        auth.device.platform = "phone";
        send(new QYOneMessage().setAuth(auth));
        // Blocks until the server's auth response; any code other than A00000 fails construction,
        // so a peer that exists was accepted.
        if (!"A00000".equals(next(QYOneMessage.AUTHRSP_FIELD_NUMBER).getAuthrsp().code)) {
            throw new IllegalStateException("peer login refused");
        }
    }

    public void send(QYOneMessage one) throws IOException {
        ImServer.writeFrame(socket.getOutputStream(), one);
    }

    /** Next packet of the given element case, skipping others; null after 10 s. */
    public QYOneMessage next(int elementCase) throws InterruptedException {
        // The deadline is fixed on entry, so skipped packets do not extend the wait; once it
        // passes, poll gets a non-positive timeout and returns null on an empty queue.
        long end = System.currentTimeMillis() + 10000;
        QYOneMessage one;
        while ((one = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (one.getElementCase() == elementCase) {
                return one;
            }
        }
        return null;
    }

    public static ProtoPackets.QUID uid(String user) {
        ProtoPackets.QUID quid = new ProtoPackets.QUID();
        quid.user = user;
        // Every address these peers build is in the tvguo domain, the one ImSessionTest starts the
        // SDK in.
        quid.domain = "tvguo";
        return quid;
    }

    /** A text message from this peer. */
    QYOneMessage message(String to, String messageId, String body) {
        ProtoPackets.QMessage msg = new ProtoPackets.QMessage();
        msg.mId = messageId + "-m";
        msg.messageId = messageId;
        msg.from = uid(uid);
        msg.to = uid(to);
        msg.bodyContent = body;
        msg.msgTypeInfo = new ProtoPackets.QMessageTypeInfo();
        // Type 2 is always sent together with the name "text".
        msg.msgTypeInfo.messageType = 2;
        msg.msgTypeInfo.typeName = "text";
        return new QYOneMessage().setMsg(msg);
    }

    /** A notice from this peer of the given type; its id is also its mId. */
    public QYOneMessage notice(String to, String noticeId, String type, String content) {
        ProtoPackets.QNotice notice = new ProtoPackets.QNotice();
        // mId and noticeId are the same string, whereas message and command add "-m" to make the
        // mId.
        notice.mId = noticeId;
        notice.noticeId = noticeId;
        notice.from = uid(uid);
        notice.to = uid(to);
        notice.extTypeName = type;
        notice.content = content;
        return new QYOneMessage().setNotice(notice);
    }

    /** A command from this peer of the given QCommand type. */
    QYOneMessage command(String to, String cmdId, int type, String content) {
        ProtoPackets.QCommand cmd = new ProtoPackets.QCommand();
        cmd.mId = cmdId + "-m";
        cmd.cmdId = cmdId;
        cmd.from = uid(uid);
        cmd.to = uid(to);
        cmd.type = type;
        cmd.extTypeName = "custom";
        cmd.content = content;
        return new QYOneMessage().setCmd(cmd);
    }

    @Override
    public void close() throws IOException {
        // Closing makes the reader's blocked read throw, which ends its thread.
        socket.close();
    }
}
