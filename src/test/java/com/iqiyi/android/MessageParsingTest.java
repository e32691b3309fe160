/*
 * Checks when MessageDeduplicator lets repeated short, notify and response messages through, how
 * it stamps CMD_ID into JSON requests, and how BleInfoParser reads a serial number. setUp calls
 * MessageDeduplicator.clear before each test so outcomes don't depend on what earlier tests sent.
 */
package com.iqiyi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iqiyi.android.dlna.sdk.BleInfoParser;
import com.iqiyi.android.dlna.sdk.message.MessageDeduplicator;

import org.cybergarage.a.e;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MessageDeduplicator's stamps and command ids, and BleInfoParser's serial number.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageParsingTest {

    @Before
    public void setUp() {
        MessageDeduplicator.clear();
    }

    @Test
    public void shortMessagesPassOnlyWithANewerTimestampPerUuid() {
        // Texts are split on #: for tv-1, 100 passes, 100 again fails even with the other second
        // argument, 99 fails as older, 101 passes.
        assertTrue(MessageDeduplicator.checkShortMessage(new e("tv-1#100#play"), 1));
        assertFalse(MessageDeduplicator.checkShortMessage(new e("tv-1#100#play"), 2));
        assertFalse(MessageDeduplicator.checkShortMessage(new e("tv-1#99#stop"), 1));
        // tv-2 keeps its own stamp, so 50 passes although tv-1 is already past 100.
        assertTrue(MessageDeduplicator.checkShortMessage(new e("tv-2#50#play"), 1));
        assertTrue(MessageDeduplicator.checkShortMessage(new e("tv-1#101#stop"), 1));
        // Only two #-separated parts, so it fails even though 102 is newer.
        assertFalse(MessageDeduplicator.checkShortMessage(new e("tv-1#102"), 1));
    }

    @Test
    public void notifyAndResponseStampsAreKeptApart() {
        // The first argument doesn't separate stamps: 2 at 100 fails after 1 at 100 passed.
        assertTrue(MessageDeduplicator.checkNotifyMessage(1, "mac-1", 100));
        assertFalse(MessageDeduplicator.checkNotifyMessage(2, "mac-1", 100));
        // Response stamps are kept apart from notify ones: 100 passes here, then 90 fails, and
        // notify 101 still passes.
        assertTrue(MessageDeduplicator.checkResponseMessage(1, "mac-1", 100));
        assertFalse(MessageDeduplicator.checkResponseMessage(1, "mac-1", 90));
        assertTrue(MessageDeduplicator.checkNotifyMessage(1, "mac-1", 101));
    }

    @Test
    public void requestCommandIdsAreAddedToJsonObjectsOnly() {
        JsonObject plain = JsonParser.parseString(
                MessageDeduplicator.addRequestCmdId("{\"cmd\":\"play\",\"CMD_ID\":\"old\"}", "mac-1", "h1,h2")).getAsJsonObject();
        assertEquals("play", plain.get("cmd").getAsString());
        // The old CMD_ID is replaced by REQUEST#mac#hosts#digits while other keys stay.
        assertTrue(plain.get("CMD_ID").getAsString().matches("REQUEST#mac-1#h1,h2#\\d+"));
        // The IM variant adds no trailing number and keeps cmd first, CMD_ID last.
        assertEquals("{\"cmd\":\"play\",\"CMD_ID\":\"REQUEST#mac-1#h1,h2\"}",
                MessageDeduplicator.addImRequestCmdId("{\"cmd\":\"play\"}", "mac-1", "h1,h2"));
        // A JSON array isn't an object, so the result is null.
        assertNull(MessageDeduplicator.addImRequestCmdId("[1]", "mac-1", "h1"));
    }

    @Test
    public void serialNumberIsTwoCharsThenUnpaddedHex() {
        // Bytes 6 and 7 give TG; the rest print as unpadded hex: 0x00→0, 0x0a→a, 0x10→10, 0xff→ff,
        // 1–5→12345.
        byte[] info = {0x51, 0x01, 0, 0, 0, 0x03, 'T', 'G', 0x00, 0x0a, 0x10, (byte) 0xff, 1, 2, 3, 4, 5};
        assertEquals("TG0a10ff12345", BleInfoParser.parseSerialNumber(info));
        // Cutting the 17 bytes to 16 makes the parser return null.
        assertNull(BleInfoParser.parseSerialNumber(java.util.Arrays.copyOf(info, 16)));
    }
}
