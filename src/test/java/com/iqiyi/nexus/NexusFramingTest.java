/*
 * Checks the connector's frame format end to end in memory. frame() writes an Arcane through
 * ConnectorOutputStream into a byte array. The Arcane's Spell header carries the business
 * BUSINESS_QIM, the body length and the MD5 of the body. NexusReader.readArcane then parses such
 * bytes back. One test reads a message after a heartbeat, one corrupts a body so its check fails,
 * and one shows that write errors reach the caller as IOException.
 */
package com.iqiyi.nexus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.iqiyi.hcim.connector.Arcane;
import com.iqiyi.hcim.connector.ConnectorOutputStream;
import com.iqiyi.hcim.connector.Spell;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NexusFramingTest {

    /**
     * Encodes the protobuf message and wraps it in one frame whose header records the body's
     * length and MD5 digest, then returns every byte written.
     */
    private static byte[] frame(ProtoPackets.QYOneMessage one) throws Exception {
        byte[] body = MessageNano.toByteArray(one);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ConnectorOutputStream out = new ConnectorOutputStream(bytes, true);
        out.write(new Arcane(Spell.build(Spell.BUSINESS_QIM, body.length, EncoderUtils.encodeMD5Byte(body)), body));
        // Flushed before the bytes are taken, so nothing written is left inside the stream.
        out.flush();
        return bytes.toByteArray();
    }

    @Test
    public void messageWrittenWithSpellIsReadBackTheSame() throws Exception {
        ProtoPackets.QMessage msg = new ProtoPackets.QMessage();
        msg.mId = "m-1";
        msg.messageId = "id-1";
        msg.bodyContent = "hello 你好";
        ProtoPackets.QYOneMessage one = new ProtoPackets.QYOneMessage();
        one.version = "0.1";
        one.setMsg(msg);

        byte[] framed = frame(one);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A heartbeat is the magic byte followed by two zero bytes; readArcane returns null for it
        // and leaves the stream at the next frame.
        stream.write(new byte[]{Spell.MAGIC, 0, 0}); // heartbeat first
        stream.write(framed);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream.toByteArray()));

        assertNull(NexusReader.readArcane(in));
        Arcane arcane = NexusReader.readArcane(in);
        assertEquals(Spell.BUSINESS_QIM, arcane.getSpell().getBusiness());
        ProtoPackets.QYOneMessage read = ProtoPackets.QYOneMessage.parseFrom(arcane.getBody());
        // The element case identifies the msg field, so the oneof survived the round trip.
        assertEquals(ProtoPackets.QYOneMessage.MSG_FIELD_NUMBER, read.getElementCase());
        assertEquals("hello 你好", read.getMsg().bodyContent);
        // Equal re-encodings show that no field was lost, including the UTF-8 text with Chinese
        // characters.
        assertArrayEquals(MessageNano.toByteArray(one), MessageNano.toByteArray(read));
    }

    @Test
    public void frameFailingItsBodyCheckIsDropped() throws Exception {
        ProtoPackets.QPing ping = new ProtoPackets.QPing();
        ping.mId = "p-1";
        ProtoPackets.QYOneMessage one = new ProtoPackets.QYOneMessage();
        one.setPing(ping);
        byte[] framed = frame(one);
        // XOR with 0x55 changes the frame's last byte, which lies in the body, while the header is
        // untouched. The body's MD5 then no longer matches and readArcane returns null instead of
        // the frame.
        framed[framed.length - 1] ^= 0x55;

        assertNull(NexusReader.readArcane(new DataInputStream(new ByteArrayInputStream(framed))));
    }

    @Test
    public void failedWritesReachTheWriter() throws Exception {
        final ConnectorOutputStream out = new ConnectorOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Every byte write fails, as with a dropped connection.
                throw new IOException("connection reset");
            }
        }, 1, true);
        assertThrows(IOException.class, new ThrowingRunnable() {
            public void run() throws Throwable {
                // writeWithHeader does not swallow the underlying IOException.
                out.writeWithHeader("<presence/>");
            }
        });
        // an Arcane without its header
        final ConnectorOutputStream buffer = new ConnectorOutputStream(new ByteArrayOutputStream(), true);
        assertThrows(IOException.class, new ThrowingRunnable() {
            public void run() throws Throwable {
                // An Arcane whose Spell header is null cannot be framed and is refused with
                // IOException.
                buffer.write(new Arcane(null, new byte[]{1}));
            }
        });
    }
}
