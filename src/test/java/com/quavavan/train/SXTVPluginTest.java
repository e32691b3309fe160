/*
 * Calls each SXTVPlugin function the way the web-app runtime would and checks the activity it
 * starts. The checks cover the extras, the request code and, for the players, what the opened
 * screen shows. call builds a fresh host activity and plug-in each time, and open checks the
 * target class before it creates the screen. The last test passes arrays with fewer items than the
 * functions read and expects empty strings in their place.
 */
package com.quavavan.train;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavavan.train.wxapi.PayActivity;
import com.talmefen.player.NormalActivity;
import com.talmefen.player.PhonePlayerActivity;
import com.talmefen.player.PlayerTest;
import com.talmefen.tvatv.remote.RemoteActivity_;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SXTVPluginTest {

    /** Does the runtime's part: starts the plug-in, calls the function and returns what it started. */
    static ShadowActivity.IntentForResult call(String function, Object... args) throws Exception {
        // A new host for each call, so getNextStartedActivityForResult sees only this call's
        // start.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SXTVPlugin plugin = new SXTVPlugin();
        plugin.onStart(host, null, new String[0]);
        // Item 0 is the callback id, as the runtime sends it; the function's own arguments follow
        // from item 1.
        JSONArray array = new JSONArray().put("callback-1");
        for (Object arg : args) {
            array.put(arg);
        }
        IWebview webview = new IWebview() {
            @Override
            public Activity getActivity() {
                return host;
            }
        };
        // Looked up by name with the (IWebview, JSONArray) signature, so a renamed function or one
        // with another signature fails here.
        SXTVPlugin.class.getMethod(function, IWebview.class, JSONArray.class).invoke(plugin, webview, array);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails when the function aimed its intent at a different activity class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void playOpensThePhonePlayerWithContent() throws Exception {
        for (String lesson : new String[] {"lesson1", "lesson2"}) {
            // Swaps the lesson name inside the sample content, so the second round shows that the
            // video address comes from the content given and not from a fixed value.
            String content = PlayerTest.VIDEO_INFO.replace("lesson1", lesson);
            Intent intent = call("PlayFunction", "session-" + lesson, content, "Title " + lesson, lesson + ".png", "http://127.0.0.1/api").intent;
            assertEquals("session-" + lesson, intent.getStringExtra("sessionId"));
            assertEquals(content, intent.getStringExtra("content"));
            assertEquals(lesson + ".png", intent.getStringExtra("img"));
            assertEquals("http://127.0.0.1/api", intent.getStringExtra("api"));
            PhonePlayerActivity screen = open(PhonePlayerActivity.class, intent);
            assertEquals("Title " + lesson, PlayerTest.title(screen));
            // The expected address names the round's lesson file, matching the name swapped into
            // the content.
            assertEquals("http://127.0.0.1:8080/" + lesson + ".mp4", PlayerTest.video(screen).getVideoURIString());
        }
    }

    @Test
    public void playNormalOpensTheNormalPlayerWithTheUrl() throws Exception {
        for (String name : new String[] {"news", "cartoon"}) {
            // Arguments after the callback id are title, video address and image, in that order.
            Intent intent = call("PlayNormalFunction", "Title " + name, "http://127.0.0.1/" + name + ".mp4", name + ".png").intent;
            assertEquals(name + ".png", intent.getStringExtra("img"));
            NormalActivity screen = open(NormalActivity.class, intent);
            assertEquals("Title " + name, PlayerTest.title(screen));
            assertEquals("http://127.0.0.1/" + name + ".mp4", PlayerTest.video(screen).getVideoURIString());
        }
    }

    @Test
    public void telecontrollerOpensTheRemoteForResult1000() throws Exception {
        for (String session : new String[] {"session-1", "session-2"}) {
            ShadowActivity.IntentForResult started = call("TelecontrollerFunction", session, "http://127.0.0.1/" + session);
            // The remote is opened for a result with request code 1000.
            assertEquals(1000, started.requestCode);
            assertEquals(RemoteActivity_.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(session, started.intent.getStringExtra("sessionId"));
            assertEquals("http://127.0.0.1/" + session, started.intent.getStringExtra("api"));
        }
    }

    @Test
    public void payOpensThePayScreenWithTheOrderAsStrings() throws Exception {
        // Each set holds the order number, the amount as passed and the amount expected as a
        // string; the integer 30 must come through as "30".
        Object[][] sets = {{"A1001", "12.50", "12.50"}, {"B2002", 30, "30"}};
        for (Object[] set : sets) {
            Intent intent = call("PayFunction", "session-" + set[0], "Course " + set[0], set[0], set[1], "http://127.0.0.1/pay").intent;
            assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("session-" + set[0], intent.getStringExtra("sessionId"));
            assertEquals("Course " + set[0], intent.getStringExtra("orderName"));
            assertEquals(set[0], intent.getStringExtra("orderNo"));
            assertEquals(set[2], intent.getStringExtra("payNum"));
            assertEquals("http://127.0.0.1/pay", intent.getStringExtra("payUrl"));
        }
    }

    @Test
    public void aShortArrayGivesEmptyStrings() throws Exception {
        // Only the callback id is sent: the arguments the function reads are missing, and the test
        // expects empty strings and a screen that still opens.
        Intent play = call("PlayFunction").intent;
        assertEquals("", play.getStringExtra("content"));
        assertEquals("", PlayerTest.title(open(PhonePlayerActivity.class, play)));
        Intent normal = call("PlayNormalFunction").intent;
        assertEquals("", normal.getStringExtra("url"));
        open(NormalActivity.class, normal);
        assertEquals("", call("TelecontrollerFunction").intent.getStringExtra("api"));
        // Only two arguments are given, so the order number and pay address that would follow them
        // come back empty.
        Intent pay = call("PayFunction", "session-1", "Course").intent;
        assertEquals("", pay.getStringExtra("orderNo"));
        assertEquals("", pay.getStringExtra("payUrl"));
    }
}
