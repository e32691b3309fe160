/*
 * Prints, rather than asserts, what each plug-in function starts: the activity class, the request
 * code, the extras and the view tree of the opened screen. Any services already recorded as
 * started are created first, so later binds get their binders. Then the plug-in is loaded by class
 * name, started on a remote screen used as host, and each function runs once with sample
 * arguments.
 */
package com.quavavan.train;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.talmefen.AndroidHost;
import com.talmefen.tvatv.remote.RemoteActivity_;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the web-app runtime's part for the plug-in: creates SXTVPlugin as the runtime would, calls
 * onStart, then each function with a JSONArray (item 0 the callback id) from the program's remote
 * screen, and prints each screen the function opens.
 * Run: mvn -B -q test-compile surefire:test -Dtest=StartPlugin
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlugin {

    @Test
    public void start() throws Exception {
        AndroidHost.startServices();
        final Activity activity = Robolectric.buildActivity(RemoteActivity_.class).setup().get();
        IWebview webview = new IWebview() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        // Loaded by name and used only as StandardFeature, the type the runtime works with.
        StandardFeature plugin = (StandardFeature) Class.forName("com.quavavan.train.SXTVPlugin").newInstance();
        plugin.onStart(activity, null, new String[0]);
        // Sample content with one video address, start and end audio, and one timed sentence with
        // its own audio.
        String video = "<video><url>http://127.0.0.1:8080/lesson1.mp4</url><saudio>s.mp3</saudio><eaudio>e.mp3</eaudio>"
                + "<sentences><sentence><time>00:01.50</time><content>Good morning.</content><iaudio>1.mp3</iaudio></sentence></sentences></video>";
        call(plugin, webview, "PlayFunction", new JSONArray().put("cb1").put("session-1").put(video).put("Lesson 1").put("lesson1.png").put("http://127.0.0.1/api"));
        call(plugin, webview, "PlayNormalFunction", new JSONArray().put("cb2").put("Cartoon").put("http://127.0.0.1:8080/cartoon.mp4").put("cartoon.png"));
        call(plugin, webview, "TelecontrollerFunction", new JSONArray().put("cb3").put("session-1").put("http://127.0.0.1/api"));
        call(plugin, webview, "PayFunction", new JSONArray().put("cb4").put("session-1").put("Course A").put("A1001").put("12.50").put("http://127.0.0.1/pay"));
    }

    static void call(StandardFeature plugin, IWebview webview, String function, JSONArray args) throws Exception {
        System.out.println(function + " " + args);
        // The same lookup by name and (IWebview, JSONArray) signature that SXTVPluginTest uses.
        plugin.getClass().getMethod(function, IWebview.class, JSONArray.class).invoke(plugin, webview, args);
        ShadowActivity.IntentForResult started = shadowOf(webview.getActivity()).getNextStartedActivityForResult();
        Bundle extras = started.intent.getExtras();
        System.out.println("  opens " + started.intent.getComponent().getClassName() + " (request code " + started.requestCode + ")");
        for (String key : extras.keySet()) {
            System.out.println("    " + key + " = " + extras.get(key));
        }
        // The screen class comes from the intent itself, so this works for whatever target the
        // function picks.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the screen through to resumed and visible, so its views exist when describe
        // walks them.
        Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        AndroidHost.describe(opened.getWindow().getDecorView(), "    ");
    }
}
