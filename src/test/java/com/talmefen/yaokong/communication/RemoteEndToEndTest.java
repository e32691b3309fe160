package com.talmefen.yaokong.communication;

import static org.junit.Assert.assertEquals;
import static com.talmefen.AndroidHost.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.talmefen.AndroidHost;
import com.talmefen.tvatv.remote.DevicesActivity_;
import com.talmefen.tvatv.remote.PlayBackActivity;
import com.talmefen.tvatv.remote.R;
import com.talmefen.tvatv.remote.RemoteActivity;
import com.talmefen.tvatv.remote.RemoteActivity_;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone (this JVM, Robolectric) against the TV side (TvSideHost in a network namespace of
 * its own), over UDP broadcast, TCP and UDP voice, as a user runs the remote.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteEndToEndTest {

    @BeforeClass
    public static void startTv() throws Exception {
        TvNetwork.start();
    }

    @AfterClass
    public static void stopTv() throws Exception {
        TvNetwork.release();
    }

    @Before
    public void phone() throws Exception {
        TvSideHost.setWifiIp(RuntimeEnvironment.getApplication(), TvNetwork.PHONE_IP);
        AndroidHost.startServices();
        TvNetwork.clear();
    }

    /** The remote screens a test opened; closing them ends their client's listening. */
    static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        // The listen loop ends on the next broadcast it receives, which frees the port.
        Thread.sleep(2 * Server.DEF_UDP_BROADCAST_HEART_BEAT);
    }

    /** Opens the device list from the remote screen, waits for the TV and picks it. */
    static RemoteActivity_ connect(Intent remoteIntent) throws Exception {
        ActivityController<RemoteActivity_> c = Robolectric.buildActivity(RemoteActivity_.class, remoteIntent).setup();
        opened.add(c);
        final RemoteActivity_ remote = c.get();
        ShadowLooper.idleMainLooper();
        // A key pressed with no TV connected opens the device list.
        remote.findViewById(R.id.bt_menu).performClick();
        Intent devices = shadowOf(remote).getNextStartedActivity();
        assertEquals(DevicesActivity_.class.getName(), devices.getComponent().getClassName());
        final DevicesActivity_ list = Robolectric.buildActivity(DevicesActivity_.class, devices).setup().get();
        final ListView lsDevices = list.findViewById(R.id.ls_devices);
        until(() -> lsDevices.getAdapter().getCount() == 1, 3 * Client.DEF_SERVER_LOSS);
        Proxy.ServerInfo tv = (Proxy.ServerInfo) lsDevices.getAdapter().getItem(0);
        assertEquals(TvNetwork.TV_IP, tv.ip);
        assertEquals("TVA_TV@2", tv.deviceName);
        lsDevices.performItemClick(null, 0, 0);
        final TextView title = remote.findViewById(R.id.txt_title);
        final String linked = remote.getString(R.string.tv_server_linked, "TVA_TV@2");
        until(() -> linked.equals(title.getText().toString()), 10000);
        TvNetwork.await("EVENT " + Server.ENT_CONNECTION_ADD + " " + TvNetwork.PHONE_IP, 5000);
        return remote;
    }

    @Test
    public void discoveryListsTheTvConnectsStaysLinkedWhenPickedAgainAndDropsItWhenItGoesQuiet() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication()).get());
        remote.findViewById(R.id.bt_home).performClick();
        // The connected TV stays listed, and leaves the list once it stops broadcasting.
        Intent devices = RemoteActivity_.intent(remote).get().setClass(remote, DevicesActivity_.class);
        final ListView lsDevices = Robolectric.buildActivity(DevicesActivity_.class, devices).setup().get()
                .findViewById(R.id.ls_devices);
        assertEquals(1, lsDevices.getAdapter().getCount());
        // Picking the linked TV again ends its connection and starts a new one; once the old
        // connection's reader has ended, the remote is still linked and its keys reach the TV.
        final TextView title = remote.findViewById(R.id.txt_title);
        final String linked = remote.getString(R.string.tv_server_linked, "TVA_TV@2");
        for (int pick = 1; pick <= 3; pick++) {
            final long ended = AndroidHost.logged("Remoter Client", "connect ended");
            lsDevices.performItemClick(null, 0, 0);
            TvNetwork.await("EVENT " + Server.ENT_CONNECTION_ADD + " " + TvNetwork.PHONE_IP, 5000);
            until(() -> AndroidHost.logged("Remoter Client", "connect ended") > ended, 5000);
            ShadowLooper.idleMainLooper();
            assertEquals(linked, title.getText().toString());
            remote.findViewById(R.id.bt_remote_mute).performClick();
            TvNetwork.await("DATA " + Proxy.BASIC_MUTE + " ", 5000);
        }
        TvNetwork.tell("quiet");
        try {
            until(() -> lsDevices.getAdapter().getCount() == 0, 30000);
        } finally {
            TvNetwork.tell("loud");
        }
    }

    @Test
    public void keysAndTouchReachTheTvAsTheSameData() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication())
                .page(RemoteActivity.FUN_TOUCH).get());
        remote.findViewById(R.id.bt_home).performClick();
        TvNetwork.await("DATA " + Proxy.BASIC_HOME + " ", 5000);
        remote.findViewById(R.id.tvaDpadView1).findViewById(R.id.bt_up).performClick();
        TvNetwork.await("DATA " + Proxy.BASIC_UP + " ", 5000);
        remote.findViewById(R.id.bt_remote_mute).performClick();
        TvNetwork.await("DATA " + Proxy.BASIC_MUTE + " ", 5000);

        View panel = remote.findViewById(R.id.lay_touch_panel);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160f, 130f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160f, 130f, 0));
        assertEquals("DATA " + Proxy.TOUCH_DOWN + " [100.0, 100.0]", TvNetwork.await("DATA " + Proxy.TOUCH_DOWN, 5000));
        assertEquals("DATA " + Proxy.TOUCH_MOVE + " [160.0, 130.0, 5.0]", TvNetwork.await("DATA " + Proxy.TOUCH_MOVE, 5000));
        assertEquals("DATA " + Proxy.TOUCH_UP + " [160.0, 130.0]", TvNetwork.await("DATA " + Proxy.TOUCH_UP, 5000));
    }

    @Test
    public void theTvAnswersEachLineAndDropsAClientWhoseHeartbeatStops() throws Exception {
        try (Socket s = new Socket(TvNetwork.TV_IP, Server.PORT_RECEIVE)) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out.println("1");
            out.println(Proxy.genrate(new Proxy.Data(Proxy.BASIC_VOL_UP)));
            assertEquals("1", in.readLine());
            TvNetwork.await("DATA " + Proxy.BASIC_VOL_UP + " ", 5000);
            Thread.sleep(Server.DEF_TCP_LOSS + 500);
            out.println("1");
            TvNetwork.await("EVENT " + Server.ENT_CONNECTION_LOSS + " " + TvNetwork.PHONE_IP, 5000);
        }
    }

    @Test
    public void spokenWordsReachTheTvsVoiceReceiverEachAsItself() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication()).get());
        View speak = remote.findViewById(R.id.bt_speeking);
        for (String said : new String[] {"turn the volume up", "open the settings"}) {
            speak.performClick();
            SpeechRecognizer.getRecognizer().hear(said);
            ShadowLooper.idleMainLooper();
            assertEquals("I/UDPMsgReceiveService: received: " + said, TvNetwork.await("I/UDPMsgReceiveService", 5000));
        }
        // Nothing said: the no-speech error sends nothing and listening goes on.
        speak.performClick();
        SpeechRecognizer.getRecognizer().hear("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, remote.findViewById(R.id.bt_speeking_gif).getVisibility());
        SpeechRecognizer.getRecognizer().hear("go home");
        ShadowLooper.idleMainLooper();
        assertEquals("I/UDPMsgReceiveService: received: go home", TvNetwork.await("I/UDPMsgReceiveService", 5000));
    }

    @Test
    public void playbackPadSendsItsCommands() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication()).get());
        remote.findViewById(R.id.playback).performClick();
        Intent pad = shadowOf(remote).getNextStartedActivity();
        ActivityController<PlayBackActivity> c = Robolectric.buildActivity(PlayBackActivity.class, pad).setup();
        c.get().findViewById(R.id.bt_play_next).performClick();
        TvNetwork.await("DATA " + Proxy.PLAY_NEXT + " ", 5000);
        c.get().findViewById(R.id.bt_play_fr).performClick();
        TvNetwork.await("DATA " + Proxy.PLAY_FAST_RETURN + " ", 5000);
    }

    @Test
    public void pushedLocalFilesAreServedAndReadBackByTheTv() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication()).get());
        File root = Files.createTempDirectory("push").toFile();
        File clip = new File(root, "clip.mp4");
        Files.write(clip.toPath(), new byte[1234]);
        File photo = new File(root, "photo.jpg");
        Files.write(photo.toPath(), new byte[321]);
        HttpFileServer files = new HttpFileServer(root.getAbsolutePath());
        files.start();
        try {
            Client.Connection conn = remote.getApplication() == null ? null
                    : ((com.talmefen.tvatv.mobile.TvatvApplication) remote.getApplication()).getRemoteService()
                            .getClient().getTcpConnectionChangedObservable().getConnection();
            String clipUrl = files.getFileHttpUrl(TvNetwork.PHONE_IP, clip);
            assertEquals("http://" + TvNetwork.PHONE_IP + ":8080/clip.mp4", clipUrl);
            assertTrue(conn.send(Proxy.genrate(new Proxy.LocalVideoData(clipUrl))));
            assertTrue(conn.send(Proxy.genrate(new Proxy.LocalPictureData(files.getFileHttpUrl(TvNetwork.PHONE_IP, photo)))));
            assertEquals("FETCHED " + Proxy.PUSH_LOCAL_VIDEO + " 1234", TvNetwork.await("FETCHED " + Proxy.PUSH_LOCAL_VIDEO, 10000));
            assertEquals("FETCHED " + Proxy.PUSH_LOCAL_PICTURE + " 321", TvNetwork.await("FETCHED " + Proxy.PUSH_LOCAL_PICTURE, 10000));
        } finally {
            files.stop();
        }
    }
}
