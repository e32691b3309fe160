package com.talmefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the system's part for the services the app starts: Robolectric records startService and
 * bindService but runs no service, so this creates each started service and hands its binder to
 * later binds, as Android would.
 */
public class AndroidHost {

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void until(Callable<Boolean> done, long timeoutMs) throws Exception {
        // If the condition already holds, this returns at once without idling the looper.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idled after each wait so work that other threads post to the main thread runs.
            ShadowLooper.idleMainLooper();
        }
    }

    /** How many times the app has logged this message under this tag, from any thread. */
    public static long logged(String tag, String msg) {
        // Counts exact message matches only. ShadowLog collects entries from every thread.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
    }

    public static List<Service> startServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> started = new ArrayList<Service>();
        Intent intent;
        // Drains the queue. Each start is taken once, so a later call creates only services
        // started since.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Flags 0 and start id 1, as for a first start.
                Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
                // The binder is registered for this exact intent. Binds made with another intent
                // do not get it.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
                started.add(service);
            } catch (ClassNotFoundException e) {
                // A started class that cannot be loaded stops the test.
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    /** Prints the shown views of a screen, one a line: class, id name and text. */
    public static void describe(View v, String indent) {
        // Views that are not visible are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (ids of 0 or less) are printed without a name.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View v, File png) throws IOException {
        // createBitmap throws on a width or height of 0, so the view must already be laid out.
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        // The result of mkdirs is not checked. If the folder is missing, the stream below throws.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless. The quality of 100 has no effect on it.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }
}
