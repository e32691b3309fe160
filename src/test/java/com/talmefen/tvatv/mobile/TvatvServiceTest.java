/*
 * Tests the reservation side of TvatvService: items added through the IReservationManager reached
 * via the application's binder, saved to a JSON file when the service is destroyed, reloaded when
 * it starts again, and a due item shown in a system alert overlay. bind() starts the manifest
 * services through AndroidHost, binds from a plain activity and idles the looper so the connection
 * arrives before getBookingService() is read. forgetSavedItems runs before and after each test,
 * destroying the started service and deleting the saved folder, so no saved items carry over
 * between tests. The tests read the service's map and dlg fields directly.
 */
package com.talmefen.tvatv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.talmefen.AndroidHost;
import com.talmefen.tvatv.mobile.IReservationManager.ItemInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TvatvServiceTest {
    /**
     * The service saves its items in this folder, in yuyue.json; deleting the folder starts each
     * test with nothing saved.
     */
    static final File SAVED = new File("/data/data/com.talmefen.tvatv.remote/yuyue");
    TvatvApplication app;
    TvatvService service;

    @Before
    @After
    public void forgetSavedItems() {
        // The service is destroyed before the folder is deleted, so the save it makes on destroy
        // cannot recreate the file afterwards.
        if (service != null)
            service.onDestroy();
        FileUtils.deleteQuietly(SAVED);
    }

    TvatvService startService() {
        // TvatvService is picked by type from the services AndroidHost started.
        for (Service s : AndroidHost.startServices())
            if (s instanceof TvatvService)
                return (TvatvService) s;
        throw new AssertionError("no TvatvService started");
    }

    IReservationManager bind() {
        app = (TvatvApplication) RuntimeEnvironment.getApplication();
        service = startService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding is asynchronous; the connection reaches the application only when the main
        // looper runs.
        app.getTvaServiceBinder(activity, null).bind();
        ShadowLooper.idleMainLooper();
        return app.getBookingService();
    }

    /**
     * content is built from title so the dialog text can be checked against it.
     */
    static ItemInfo item(String title, String url, int type, long deadline) {
        ItemInfo info = new ItemInfo();
        info.title = title;
        info.content = title + " starts";
        info.url = url;
        info.type = type;
        info.deadline = deadline;
        return info;
    }

    @Test
    public void aDueReservationIsShownAfterARestartAndItsButtonPlaysTheUrl() throws Exception {
        IReservationManager booking = bind();
        long now = System.currentTimeMillis();
        // Not due at the first check (47 s away), due once the service starts again 3 s later.
        assertEquals(1, booking.addItem("match", item("Match", "http://127.0.0.1/match.mp4", ItemInfo.PLAY_URL, now + 47000)));
        assertEquals(1, booking.addItem("guide", item("Guide", "http://127.0.0.1/guide.html", ItemInfo.PAGE, now + 86400000)));
        assertEquals(1, booking.addItem("old", item("Old", "http://127.0.0.1/old.mp4", ItemInfo.PLAY_URL, now - 3600000)));
        // removeItem returns -1 for a key it does not hold.
        assertEquals(-1, booking.removeItem("missing"));

        // Destroying the service writes its items to yuyue.json, which the next lines read.
        service.onDestroy();
        String saved = FileUtils.readFileToString(new File(SAVED, "yuyue.json"), "UTF-8");
        assertTrue(saved.contains("match.mp4") && saved.contains("guide.html"));
        // A wall-clock sleep, because the deadlines were taken from System.currentTimeMillis.
        Thread.sleep(3000);
        app.startService(TvatvService_.intent(app).get());
        service = startService();
        // The reload is awaited by polling up to 100 times at 50 ms, about 5 s, until one item is
        // left.
        for (int i = 0; i < 100 && service.map.size() != 1; i++)
            Thread.sleep(50);
        // The due one was taken to be shown, the expired one cleared, the later one kept.
        assertEquals(Collections.singleton("guide"), service.map.keySet());

        // Idles so the overlay for the due item is attached before it is inspected.
        ShadowLooper.idleMainLooper();
        SystemAlertDialog dlg = service.dlg;
        assertTrue(dlg.alertAttached);
        // The overlay keeps two tenths of the screen free at the sides, and at top and bottom.
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) dlg.alert.getLayoutParams();
        assertEquals(0.2f, placed.horizontalMargin, 0.001f);
        assertEquals(0.2f, placed.verticalMargin, 0.001f);
        assertEquals("Match", dlg.t_title.getText().toString());
        assertEquals("Match starts", dlg.t_content.getText().toString());
        assertEquals("Play", dlg.btOk.getText().toString());
        assertEquals(app.getString(android.R.string.cancel), dlg.btNo.getText().toString());
        dlg.btOk.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1/match.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        // After the click and an idle, the overlay is removed.
        ShadowLooper.idleMainLooper();
        assertFalse(dlg.alertAttached);
    }

    @Test
    public void aPageOpensItsUrlAndTheServiceKeepsAtMostMaxItems() {
        IReservationManager booking = bind();
        // MAX items fill the service; one more is refused with -1, and removing a key returns 1.
        for (int i = 0; i < TvatvService.MAX; i++)
            assertEquals(1, booking.addItem("k" + i, new ItemInfo()));
        assertEquals(-1, booking.addItem("one more", new ItemInfo()));
        assertEquals(1, booking.removeItem("k0"));

        service.showPopDlg(item("Guide", "http://127.0.0.1/guide.html", ItemInfo.PAGE, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Open", service.dlg.btOk.getText().toString());
        service.dlg.btOk.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/guide.html", open.getDataString());
        assertEquals(null, open.getType());

        // Bound again while shown: the shown overlay goes, and the next show puts up the new one.
        service.showPopDlg(item("Guide", "http://127.0.0.1/guide.html", ItemInfo.PAGE, 0));
        ShadowLooper.idleMainLooper();
        // The shown overlay is kept so the test can check that rebind() removed it from the window
        // manager.
        View old = service.dlg.alert;
        ((SystemAlertDialog_) service.dlg).rebind(app);
        service.showPopDlg(item("News", "http://127.0.0.1/news.html", ItemInfo.PAGE, 0));
        ShadowLooper.idleMainLooper();
        // The window manager shadow lists the views attached now: the new overlay is there and the
        // old one is gone.
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(service.dlg.wm)).getViews();
        assertFalse(shown.contains(old));
        assertTrue(shown.contains(service.dlg.alert));
    }
}
