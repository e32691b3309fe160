package com.talmefen;

import android.view.View;

import com.talmefen.tvatv.remote.RemoteActivity_;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program under Robolectric: the manifest's application (which starts the three
 * services), then the launcher screen; prints what it shows and saves a screenshot.
 * Run: mvn -B -q test-compile surefire:test -Dtest=StartRemote
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRemote {

    @Test
    public void start() throws Exception {
        // Services are started before the activity is built so that whatever the launcher screen
        // binds to already exists.
        AndroidHost.startServices();
        RemoteActivity_ remote = Robolectric.buildActivity(RemoteActivity_.class).setup().visible().get();
        // Runs the work posted during setup so the view tree is complete before it is described
        // and drawn to the file.
        ShadowLooper.idleMainLooper();
        View root = remote.getWindow().getDecorView();
        AndroidHost.describe(root, "");
        AndroidHost.screenshot(root, new File("target/remote.png"));
    }
}
