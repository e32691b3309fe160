/*
 * Starts the application under Robolectric. It checks that the application is the generated class
 * and that starting services yields the remote, TV and upload services in that order. It then
 * opens the remote screen with no TV linked and checks the d-pad and volume layouts for centring.
 * Finally it flips to the touch page and confirms that a key pressed without a TV starts the
 * device list.
 */
package com.talmefen.tvatv.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmefen.tvatv.mobile.TvatvApplication_;
import com.talmefen.tvatv.mobile.TvatvService_;
import com.talmefen.tvatv.mobile.UploadTaskService_;

import com.talmefen.AndroidHost;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsItsServicesAndTheRemoteScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(TvatvApplication_.class, app.getClass());
        // TvatvApplication.onCreate starts the three services.
        List<Service> services = AndroidHost.startServices();
        assertEquals(3, services.size());
        assertEquals(RemoteService_.class, services.get(0).getClass());
        assertEquals(TvatvService_.class, services.get(1).getClass());
        assertEquals(UploadTaskService_.class, services.get(2).getClass());

        RemoteActivity_ remote = Robolectric.buildActivity(RemoteActivity_.class).setup().get();
        // Runs the queued main-thread work so the title and client are set before they are read.
        ShadowLooper.idleMainLooper();
        TextView title = remote.findViewById(R.id.txt_title);
        assertEquals(app.getString(R.string.no_tv_server), title.getText().toString());
        assertNotNull(remote.client);

        // The d-pad lies centred in its view, all four arrows whole.
        View dpad = remote.findViewById(R.id.tvaDpadView1);
        View left = dpad.findViewById(R.id.bt_left), right = dpad.findViewById(R.id.bt_right);
        View up = dpad.findViewById(R.id.bt_up), down = dpad.findViewById(R.id.bt_down);
        assertTrue(left.getLeft() >= 0 && up.getTop() >= 0);
        // Equal left and right margins, and equal top and bottom ones, mean the arrows are
        // centred. The non-negative checks mean no arrow is cut off.
        assertEquals(left.getLeft(), dpad.getWidth() - right.getRight());
        assertEquals(up.getTop(), dpad.getHeight() - down.getBottom());

        // Page one's More, then page two's More, reach the touch page.
        remote.findViewById(R.id.bt_fliper1).performClick();
        // Page two's volume keys lie centred in their view, whose place on the page is not 0,0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child positions are relative to the volume view itself, so the centring checks hold even
        // though that view sits away from the page's corner.
        View vol = remote.findViewById(R.id.combo_vol);
        View volUp = vol.findViewById(R.id.bt_vol_up), volDown = vol.findViewById(R.id.bt_vol_down);
        assertTrue(vol.getLeft() > 0 && vol.getTop() > 0);
        assertEquals(volUp.getLeft(), vol.getWidth() - volUp.getRight());
        assertEquals(volUp.getTop(), vol.getHeight() - volDown.getBottom());
        remote.findViewById(R.id.bt_fliper2_next).performClick();
        // FUN_TOUCH is the flip panel's child index for the touch page.
        assertEquals(RemoteActivity.FUN_TOUCH, remote.flipPanel.getDisplayedChild());

        // A key pressed while no TV is connected opens the device list.
        remote.findViewById(R.id.bt_home).performClick();
        Intent next = shadowOf(remote).getNextStartedActivity();
        // Only the started intent is checked; the device list activity itself is not created here.
        assertEquals(DevicesActivity_.class.getName(), next.getComponent().getClassName());
    }
}
