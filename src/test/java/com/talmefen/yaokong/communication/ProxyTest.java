/*
 * Round-trips remote protocol messages through Proxy. Each test builds a message, turns it into a
 * line with genrate and reads it back with parse, checking that the type, extras or url survive.
 * Broadcast presence messages are checked the same way, and text that is not one parses to null.
 */
package com.talmefen.yaokong.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Test
    public void localPushLinesAreReadBackWithTheirUrl() {
        String url = "http://10.77.0.1:8080/a/b.mp3";
        // parse returns the specific subclass for a push line, which is why the cast to
        // LocalMusicData and its url can be checked.
        Proxy.Data music = Proxy.parse(Proxy.genrate(new Proxy.LocalMusicData(url)));
        assertTrue(music instanceof Proxy.LocalMusicData);
        assertEquals(url, ((Proxy.LocalMusicData) music).getLinkUrl());
        Proxy.Data apk = Proxy.parse(Proxy.genrate(new Proxy.LocalApkData(url)));
        assertEquals(url, ((Proxy.LocalApkData) apk).getLinkUrl());
        // Too short to hold a push type and a url: nothing.
        assertTrue(Proxy.parse("talmefen:20").isEmpty());
    }

    @Test
    public void connectAndDisconnectLinesKeepTheirType() {
        // The extras come back as the same list of strings, in the same order.
        Proxy.Data connect = Proxy.parse(Proxy.genrate(new Proxy.Data(Proxy.CONNECT, Arrays.asList(new Object[] { "10.0.0.9", "phone" }))));
        assertEquals(Proxy.CONNECT, connect.type);
        assertEquals(Arrays.asList(new Object[] { "10.0.0.9", "phone" }), connect.extras);
        Proxy.Data disconnect = Proxy.parse(Proxy.genrate(new Proxy.Data(Proxy.DISCONNECT, Arrays.asList(new Object[] { "10.0.0.9" }))));
        assertEquals(Proxy.DISCONNECT, disconnect.type);
        assertEquals("10.0.0.9", disconnect.extras.get(0));
    }

    @Test
    public void everyRemoteKeyIsReadBackAsItsOwnType() {
        int[] keys = { Proxy.BASIC_UP, Proxy.BASIC_DOWM, Proxy.BASIC_LEFT, Proxy.BASIC_RIGHT, Proxy.BASIC_OK,
                Proxy.BASIC_BACK, Proxy.BASIC_HOME, Proxy.BASIC_MENU, Proxy.BASIC_VOL_UP, Proxy.BASIC_VOL_DOWN,
                Proxy.BASIC_MUTE, Proxy.TOUCH_CLICK, Proxy.PLAY_NEXT, Proxy.PLAY_PREV, Proxy.PLAY_FAST_FORWARD,
                Proxy.PLAY_FAST_RETURN };
        // Each key goes out as a bare Data of that type and must parse back to that same type, so
        // no two keys in the list can collide.
        for (int key : keys) {
            assertEquals(key, Proxy.parse(Proxy.genrate(new Proxy.Data(key))).type);
        }
        // KeyDownData keeps its key code through the round trip, here 7.
        assertEquals(7, ((Proxy.KeyDownData) Proxy.parse(Proxy.genrate(new Proxy.KeyDownData(7)))).getKey());
    }

    @Test
    public void broadcastPresenceIsParsedAndOtherTextRefused() {
        Proxy.ServerInfo info = Proxy.parseBroadcastMsg(Proxy.generateBroadcastMsg("a1b2", "Living room"));
        assertEquals("a1b2", info.mac);
        assertEquals("Living room", info.deviceName);
        // generateBroadcastMsg fills in the version field itself; the caller gives only the mac
        // and the name.
        assertEquals(Proxy.VERSION, info.version);
        assertNull(Proxy.parseBroadcastMsg("hello"));
    }
}
