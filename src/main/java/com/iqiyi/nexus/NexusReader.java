package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.Arcane;
import com.iqiyi.hcim.connector.ArcaneListener;
import com.iqiyi.hcim.connector.Mana;
import com.iqiyi.hcim.connector.Spell;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Process-wide reader bound by newConnection to the latest connection, like NexusWriter. It reads
 * frames off the socket: the 3-byte heartbeat (MAGIC 0 0), or a 12-byte Spell header and the body
 * it announces. A body whose MD5 tail does not match the header's body check is dropped. A QIM
 * body (business 3) is parsed and offered to the waiting collectors; then every frame goes to the
 * connection's arcane listener.
 */
public class NexusReader {

    /**
     * The executor has one thread, so a new read loop starts only after the previous one returns.
     * As a daemon thread, it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "nexus-reader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Future<?> readerFuture;
    private Nexus connection;
    private DataInputStream input;
    /**
     * volatile, so shutdown on another thread is seen by the read loop.
     */
    volatile boolean done;

    private interface Singleton {
        NexusReader INSTANCE = new NexusReader();
    }

    static NexusReader getInstance() {
        return Singleton.INSTANCE;
    }

    private NexusReader() {
    }

    /**
     * Binds only. Reading begins at startup.
     */
    NexusReader newConnection(Nexus conn) {
        connection = conn;
        input = new DataInputStream(conn.inputStream);
        done = false;
        return this;
    }

    void startup() {
        if (readerFuture != null) {
            readerFuture.cancel(true);
        }
        // The loop keeps its own connection and stream, so a later newConnection does not swap the
        // stream under it.
        final Nexus conn = connection;
        final DataInputStream in = input;
        readerFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                readArcanes(conn, in);
            }
        });
    }

    public void shutdown() {
        done = true;
        if (readerFuture != null) {
            readerFuture.cancel(true);
        }
    }

    private void readArcanes(Nexus conn, DataInputStream in) {
        try {
            // The loop stops once another connection is bound, but only after the current read
            // returns.
            while (!done && conn == connection) {
                Arcane arcane = readArcane(in);
                if (arcane != null) {
                    handOn(conn, arcane);
                }
            }
        } catch (IOException e) {
            // Reported once, and only for a socket that was not closed on purpose: a reconnect of
            // the same Nexus rebinds input before a closed socket's read may end here.
            if (!done && conn == connection && in == input && !conn.isSocketClosed()) {
                conn.notifyConnectionError(e);
            }
        }
    }

    /**
     * @return the next frame, or null for a heartbeat or a frame that fails its body check
     */
    static Arcane readArcane(DataInputStream in) throws IOException {
        byte[] header = new byte[Spell.HEADER_LENGTH];
        // Only three bytes are read first, because a heartbeat frame is just three bytes long.
        in.readFully(header, 0, 3);
        if (header[0] != Mana.MAGIC) {
            throw new IOException("Bad magic: " + header[0]);
        }
        if (header[1] == 0 && header[2] == 0) {
            L.d("NexusReader, heartbeat");
            return null;
        }
        // The rest of the header lands in the same buffer, so Spell.parse sees all HEADER_LENGTH
        // bytes.
        in.readFully(header, 3, Spell.HEADER_LENGTH - 3);
        Spell spell = Spell.parse(header);
        byte[] body = new byte[spell.getBodyLength()];
        in.readFully(body);
        byte[] md5 = EncoderUtils.encodeMD5Byte(body);
        // The check compares the last 3 bytes of the 16-byte MD5. If the MD5 is null, the frame is
        // accepted unchecked. The body is already read, so a dropped frame leaves the stream
        // aligned.
        if (md5 != null && !Arrays.equals(spell.getBodyCheck(), Arrays.copyOfRange(md5, 13, 16))) {
            L.e("NexusReader, body check failed: " + HCTools.toString(header));
            return null;
        }
        return new Arcane(spell, body);
    }

    private void handOn(Nexus conn, Arcane arcane) {
        try {
            // A QIM body that fails to parse is logged below, and the arcane listener is not told
            // of that frame.
            if (arcane.getSpell().getBusiness() == Spell.BUSINESS_QIM) {
                ProtoPackets.QYOneMessage one = ProtoPackets.QYOneMessage.parseFrom(arcane.getBody());
                for (QOneCollector collector : conn.getQOneCollectors()) {
                    // Every waiting collector is offered the message.
                    collector.processArcane(one);
                }
            }
            ArcaneListener listener = conn.getArcaneListener();
            if (listener != null) {
                listener.onArcaneReceive(arcane);
            }
        } catch (Exception e) {
            // Failures in collectors or the listener are logged and never end the read loop.
            L.e("NexusReader handOn", e);
        }
    }
}
