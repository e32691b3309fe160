/*
 * Checks the SDK's pingbacks, log uploads, storage folders, per-user test log and voice playback
 * callbacks. Uploads are checked by polling what the fixture's server has collected: pingback JSON
 * objects in store.pingbacks and log lines in store.logs. Folders are checked by waiting for them
 * to empty. setUp gives the SDK context a connected wifi network before each test. awaitPingback
 * and awaitSize poll through ImSessionTest.await and read the server's lists under the lock of
 * store.
 */
package com.iqiyi.hcim.manager;

import static com.iqiyi.hcim.http.ImApiFixture.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.iqiyi.hcim.ImSessionTest;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.ImApiFixture;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Pingbacks and logs of the IM SDK, uploaded to the stand-in API server over wifi.
 */
public class ImLogsTest extends ImApiFixture {

    /**
     * The SDK's own context, read after the fixture's setUp; it is used for system services and
     * for the app folders the assertions inspect.
     */
    Context context;

    @Before
    public void setUp() throws Exception {
        super.setUp();
        context = HCSDK.INSTANCE.getSDKContext();
        // The shadowed ConnectivityManager reports a connected, available wifi network with
        // subtype 0 as the active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void pingbacks() throws Exception {
        // login failures with one error are collected, and the next success delivers them
        IMPingBackManager.getInstance().addLoginPingBack(false, 100, "E1", null, null);
        // Second failure with the same error E1 but cost 300; with the first one (cost 100), ct
        // becomes 2 and e becomes 200, which is (100 + 300) / 2.
        IMPingBackManager.getInstance().addLoginPingBack(false, 300, "E1", null, null);
        // A success with app "tv"; its own pingback's b is asserted as "italk-tv", the service
        // name and the app joined by a hyphen.
        IMPingBackManager.getInstance().addLoginPingBack(true, 50, null, null, "tv");
        // awaitPingback returns the last collected pingback whose ec is E1. It waits because
        // delivery happens after the success is added.
        JSONObject failures = awaitPingback("ec", "E1");
        assertEquals("108", failures.getString("a"));
        assertEquals("2", failures.getString("ct"));
        assertEquals("200", failures.getString("e"));
        JSONObject success = awaitPingback("b", "italk-tv");
        assertEquals("107", success.getString("a"));
        // pu carries uid 1002, the same user the quill log reports as u.
        assertEquals("1002", success.getString("pu"));
        // a collected failure keeps its app until it is delivered
        IMPingBackManager.getInstance().addLoginPingBack(false, 100, "E2", null, "tv");
        // This success passes no app, yet the failure it delivers still reports italk-tv, so the
        // app given with the failure is kept.
        IMPingBackManager.getInstance().addLoginPingBack(true, 50, null, null, null);
        assertEquals("italk-tv", awaitPingback("ec", "E2").getString("b"));

        // stored pingbacks go up in one batch, and their file goes
        PingbackStore.INSTANCE.write("{\"a\":\"111\",\"m\":\"s1\"}");
        PingbackStore.INSTANCE.write("{\"a\":\"112\",\"m\":\"s2\"}");
        // Both stored lines go up in one upload; the awaits below find them in any order, since
        // each scans the whole list.
        PingbackStore.INSTANCE.batchUpload();
        assertEquals("112", awaitPingback("m", "s2").getString("a"));
        assertEquals("111", awaitPingback("m", "s1").getString("a"));
        // After the batch is sent, the KeplerPingback folder under external files must end up
        // holding zero files.
        awaitSize(context.getExternalFilesDir("KeplerPingback"), 0);
    }

    @Test
    public void quillLogsAndFiles() throws Exception {
        HCSDK.INSTANCE.getConfig().setServiceName("hotchat");
        try {
            QuillHelper.init(context);
            QuillHelper.write("quill line");
            // Waits for exactly one log to reach the server; a second upload would make the size
            // never equal 1 and the wait would not succeed.
            awaitSize(store.logs, 1);
        } finally {
            // Restores the service name so later tests and the asserted b of italk see the usual
            // value.
            HCSDK.INSTANCE.getConfig().setServiceName("italk");
        }
        JSONObject log = new JSONObject(store.logs.get(0));
        assertEquals("1002", log.getString("u"));
        assertEquals("italk", log.getString("b"));
        assertTrue(log.getString("content").contains("quill line"));
        awaitSize(context.getExternalFilesDir("Quill"), 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes block count, free blocks and available blocks; 100000 of each leaves
        // ample room on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        SDKFiles.init(context, "imfiles");
        File root = new File(context.getExternalFilesDir(null), "imfiles");
        assertEquals(new File(root, "log"), SDKFiles.getInstance().getPublicLogDirectory());
        for (String dir : new String[]{"image/avatar", "update", "audio", "crash", "log", "data", "video"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        // Only the seven listed folders are created; no gif folder appears.
        assertFalse(new File(root, "gif").exists());
        // with too little room outside, the folders go to internal storage instead
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
        SDKFiles.init(context, "imfiles");
        assertEquals(new File(context.getFilesDir(), "imfiles/log"), SDKFiles.getInstance().getPublicLogDirectory());
        assertTrue(SDKFiles.getInstance().getPublicLogDirectory().isDirectory());

        TestLogManager.getInstance().init(1002);
        assertTrue(TestLogManager.getInstance().storeMessage("test line\n"));
        // The user's folder is the uppercase MD5 hex of the uid under TEST_LOG.
        File folder = new File(context.getExternalFilesDir("TEST_LOG"), EncoderUtils.encodeMD5("1002").toUpperCase());
        String text = TestLogManager.getInstance().readAll();
        assertTrue(new File(folder, "test_log_0").isFile());
        // readAll returns the file's text, which holds a getUid line for the user and ends with
        // the stored line.
        assertTrue(text, text.contains("getUid:1002") && text.endsWith("test line\n"));
    }

    @Test
    public void aNewPlaybackStopsTheAnimationOfTheOneBefore() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // voice.amr is registered with a duration of 1000 ms and a preparation delay of 0, so
        // starting it needs no real media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordManager record = new RecordManager();
        record.startPlayingWithAnimation("/voice.amr", listener("first", calls));
        record.startPlayingWithAnimation("/voice.amr", listener("second", calls));
        // The exact order shows that the first listener gets onStop before the second gets
        // onStart.
        assertEquals(Arrays.asList("first start", "first stop", "second start"), calls);
    }

    /**
     * Builds a listener that appends "<name> start" and "<name> stop" to the shared list, so the
     * order of callbacks can be compared.
     */
    static RecordManager.OnPlayingListener listener(final String name, final List<String> calls) {
        return new RecordManager.OnPlayingListener() {
            public void onStart() {
                calls.add(name + " start");
            }

            public void onStop() {
                calls.add(name + " stop");
            }
        };
    }

    static JSONObject awaitPingback(final String key, final String value) throws Exception {
        // A one-element array holds the result because the anonymous Callable can only write
        // through a final reference.
        final JSONObject[] found = new JSONObject[1];
        ImSessionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (store) {
                    // Scans every collected pingback on each poll and keeps the last match, so a
                    // repeated value returns the latest one.
                    for (JSONObject pingback : store.pingbacks) {
                        if (value.equals(pingback.optString(key))) {
                            found[0] = pingback;
                        }
                    }
                    return found[0] != null;
                }
            }
        });
        return found[0];
    }

    /** Waits for a list of the server's, or a folder, to hold that many entries. */
    static void awaitSize(final Object list, final int size) throws Exception {
        ImSessionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (store) {
                    // A File counts the names list() returns and anything else is taken as a List.
                    // The check is exact equality, not "at least".
                    int n = list instanceof File ? ((File) list).list().length : ((List<?>) list).size();
                    return n == size;
                }
            }
        });
    }
}
