/*
 * Runs the phone app under Robolectric against the TV side over a real network. It checks
 * discovery, linking, key and touch data, voice text, playback commands and pushed files, each as
 * the TV reports them. TvNetwork brings the TV side up once for the whole class. Each test sets
 * the phone's Wi-Fi address and starts the app's services. Most then use connect to open the
 * remote screen, pick the TV from the device list and wait for the TV to report the new
 * connection. Two tests instead talk to a Server directly over raw sockets.
 */
package com.talmefen.yaokong.communication;

import static org.junit.Assert.assertEquals;
import static com.talmefen.AndroidHost.until;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.talmefen.AndroidHost;
import com.talmefen.tvatv.remote.DevicesActivity_;
import com.talmefen.tvatv.remote.IRemoteClientService;
import com.talmefen.tvatv.remote.PlayBackActivity;
import com.talmefen.tvatv.remote.R;
import com.talmefen.tvatv.remote.RemoteActivity;
import com.talmefen.tvatv.remote.RemoteActivity_;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.util.ReflectionHelpers;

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

    /** The phone's services: RemoteService_, TvatvService_, UploadTaskService_. */
    List<Service> services;

    @Before
    public void phone() throws Exception {
        // The phone's services pick up this address, which the TV then reports in its connection
        // events.
        TvSideHost.setWifiIp(RuntimeEnvironment.getApplication(), TvNetwork.PHONE_IP);
        services = AndroidHost.startServices();
        TvNetwork.clear();
    }

    /** The remote screens a test opened; closing them ends their client's listening. */
    static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> c : opened) {
            // The list is static, so it is cleared after the screens are taken down, which keeps
            // screens from carrying over to the next test.
            c.pause().stop().destroy();
        }
        opened.clear();
        // The listen loop ends on the next broadcast it receives, which frees the port.
        Thread.sleep(2 * Server.DEF_UDP_BROADCAST_HEART_BEAT);
    }

    /** Opens the device list from the remote screen, waits for the TV and picks it. */
    static RemoteActivity_ connect(Intent remoteIntent) throws Exception {
        // setup runs create, start and resume, so the remote is on screen before its keys are
        // clicked.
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
        // Waits up to three server-loss periods for the TV's broadcast to list exactly one device.
        until(() -> lsDevices.getAdapter().getCount() == 1, 3 * Client.DEF_SERVER_LOSS);
        Proxy.ServerInfo tv = (Proxy.ServerInfo) lsDevices.getAdapter().getItem(0);
        assertEquals(TvNetwork.TV_IP, tv.ip);
        assertEquals("TVA_TV@2", tv.deviceName);
        // Picking row 0 links the client. Success shows both in the title text and as the TV's
        // connection event for the phone's address.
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
        // The remote's own intent, redirected to the device list class, opens a second list that
        // already shows the linked TV without waiting for a broadcast.
        final ListView lsDevices = Robolectric.buildActivity(DevicesActivity_.class, devices).setup().get()
                .findViewById(R.id.ls_devices);
        assertEquals(1, lsDevices.getAdapter().getCount());
        // Picking the linked TV again ends its connection and starts a new one; once the old
        // connection's reader has ended, the remote is still linked and its keys reach the TV.
        final TextView title = remote.findViewById(R.id.txt_title);
        final String linked = remote.getString(R.string.tv_server_linked, "TVA_TV@2");
        // Three picks in a row check that every reconnect leaves the remote usable, not only the
        // first.
        for (int pick = 1; pick <= 3; pick++) {
            // The count of connect ended log lines before the pick. A larger count afterwards
            // shows the old connection's reader has finished.
            final long ended = AndroidHost.logged("Remoter Client", "connect ended");
            lsDevices.performItemClick(null, 0, 0);
            TvNetwork.await("EVENT " + Server.ENT_CONNECTION_ADD + " " + TvNetwork.PHONE_IP, 5000);
            until(() -> AndroidHost.logged("Remoter Client", "connect ended") > ended, 5000);
            // Runs the queued UI work from the reconnect before the title is read.
            ShadowLooper.idleMainLooper();
            assertEquals(linked, title.getText().toString());
            remote.findViewById(R.id.bt_remote_mute).performClick();
            TvNetwork.await("DATA " + Proxy.BASIC_MUTE + " ", 5000);
        }
        // The remote service, once destroyed, ends its connection.
        final long ended = AndroidHost.logged("Remoter Client", "connect ended");
        // The client is taken before onDestroy, because the finally block still needs it.
        Client client = ((IRemoteClientService) services.get(0)).getClient();
        services.get(0).onDestroy();
        until(() -> AndroidHost.logged("Remoter Client", "connect ended") > ended, 5000);
        // The TV's row is laid out, then the TV goes quiet and a touch on the emptied list's screen
        // lays the list out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The one TV row is on screen before the TV goes quiet.
        assertEquals(1, lsDevices.getChildCount());
        TvNetwork.tell("quiet");
        try {
            // Waits up to 30 seconds for the list to drop the TV. A touch mode change then makes
            // the list lay itself out again while empty. The finally restores broadcasts with loud
            // so later tests still find the TV.
            until(() -> lsDevices.getAdapter().getCount() == 0, 30000);
            lsDevices.onTouchModeChanged(true);
        } finally {
            TvNetwork.tell("loud");
            // The remote screen can no longer get this client from the destroyed service to end its
            // listening when it closes.
            client.endListenServer();
        }
    }

    @Test
    public void keysAndTouchReachTheTvAsTheSameData() throws Exception {
        // The intent opens the remote straight on its touch page.
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication())
                .page(RemoteActivity.FUN_TOUCH).get());
        remote.findViewById(R.id.bt_home).performClick();
        // await returns once the TV reports a line starting with the given text. The trailing
        // space keeps a key's number from matching another number that starts with the same
        // digits.
        TvNetwork.await("DATA " + Proxy.BASIC_HOME + " ", 5000);
        remote.findViewById(R.id.tvaDpadView1).findViewById(R.id.bt_up).performClick();
        TvNetwork.await("DATA " + Proxy.BASIC_UP + " ", 5000);
        remote.findViewById(R.id.bt_remote_mute).performClick();
        TvNetwork.await("DATA " + Proxy.BASIC_MUTE + " ", 5000);

        View panel = remote.findViewById(R.id.lay_touch_panel);
        long t = SystemClock.uptimeMillis();
        // Down at (100,100), a move to (160,130) 50 ms later and up there after 100 ms. The TV
        // reports the down and up points as sent, and the move with a third value after them.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160f, 130f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160f, 130f, 0));
        assertEquals("DATA " + Proxy.TOUCH_DOWN + " [100.0, 100.0]", TvNetwork.await("DATA " + Proxy.TOUCH_DOWN, 5000));
        assertEquals("DATA " + Proxy.TOUCH_MOVE + " [160.0, 130.0, 5.0]", TvNetwork.await("DATA " + Proxy.TOUCH_MOVE, 5000));
        assertEquals("DATA " + Proxy.TOUCH_UP + " [160.0, 130.0]", TvNetwork.await("DATA " + Proxy.TOUCH_UP, 5000));
    }

    @Test
    public void theTvAnswersEachLineAndDropsAClientWhoseHeartbeatStops() throws Exception {
        // Talks to the TV's TCP port directly as a raw client, with no phone screen involved.
        try (Socket s = new Socket(TvNetwork.TV_IP, Server.PORT_RECEIVE)) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out.println("1");
            out.println(Proxy.genrate(new Proxy.Data(Proxy.BASIC_VOL_UP)));
            // The first reply is the 1 sent first, and the data line shows up as a DATA report on
            // the TV.
            assertEquals("1", in.readLine());
            TvNetwork.await("DATA " + Proxy.BASIC_VOL_UP + " ", 5000);
            // Silent from here on: dropped once DEF_TCP_LOSS has passed.
            TvNetwork.await("EVENT " + Server.ENT_CONNECTION_LOSS + " " + TvNetwork.PHONE_IP, Server.DEF_TCP_LOSS + 5000);
        }
    }

    @Test
    public void aStoppedTvClosesItsConnectionsAndAReconnectedDeviceStaysListed() throws Exception {
        // A Server inside this JVM rather than on the TV side, reached on the loopback address.
        // Its log lines are counted through AndroidHost.
        Server tv = new Server(RuntimeEnvironment.getApplication());
        tv.startReceive();
        Socket first = null;
        // Retries every 50 ms, up to 100 times or about 5 seconds, while the receive socket is not
        // yet listening.
        for (int i = 0; first == null; i++) {
            try {
                first = new Socket("127.0.0.1", Server.PORT_RECEIVE);
            } catch (ConnectException notYet) {
                assertTrue(i < 100);
                Thread.sleep(50);
            }
        }
        // The same device connects again before its first connection ends.
        try (Socket second = new Socket("127.0.0.1", Server.PORT_RECEIVE)) {
            until(() -> AndroidHost.logged("Remoter Server", "New client connected @ /127.0.0.1") == 2, 5000);
            first.close();
            until(() -> AndroidHost.logged("Remoter Server", "TCP client disconnected @ /127.0.0.1") == 1, 5000);
            // The client list holds just the second connection, identified by its address and
            // local port.
            assertEquals(Collections.singletonList(new Server.ConnectedClientInfo("127.0.0.1", second.getLocalPort())),
                    new ArrayList<Server.ConnectedClientInfo>(tv.getConnectedClients()));

            // Stopped, the TV closes the connection, its listening ends and it takes no new one.
            tv.endReceive();
            // The 5-second timeout keeps a server that never closes from hanging the read; -1
            // means the stream was closed.
            second.setSoTimeout(5000);
            assertEquals(-1, second.getInputStream().read());
            until(() -> AndroidHost.logged("Remoter Server", "End TCP listen thread.") == 1, 5000);
            // A refused connection after the listen thread ends shows the port no longer accepts
            // anything.
            try (Socket late = new Socket("127.0.0.1", Server.PORT_RECEIVE)) {
                fail("still listening");
            } catch (ConnectException refused) {
            }
        }
    }

    @Test
    public void spokenWordsReachTheTvsVoiceReceiverEachAsItself() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication()).get());
        View speak = remote.findViewById(R.id.bt_speeking);
        for (String said : new String[] {"turn the volume up", "open the settings"}) {
            // Each press starts listening and hear feeds a phrase to the recognizer. Idling lets
            // the result be sent, and the TV logs it as received on its voice receiver.
            speak.performClick();
            SpeechRecognizer.getRecognizer().hear(said);
            ShadowLooper.idleMainLooper();
            assertEquals("I/UDPMsgReceiveService: received: " + said, TvNetwork.await("I/UDPMsgReceiveService", 5000));
        }
        // Nothing said: the no-speech error sends nothing and listening goes on.
        speak.performClick();
        // An empty phrase is the no-speech case: the speaking animation stays visible, and the
        // next phrase still goes through.
        SpeechRecognizer.getRecognizer().hear("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, remote.findViewById(R.id.bt_speeking_gif).getVisibility());
        SpeechRecognizer.getRecognizer().hear("go home");
        ShadowLooper.idleMainLooper();
        assertEquals("I/UDPMsgReceiveService: received: go home", TvNetwork.await("I/UDPMsgReceiveService", 5000));

        // The recognizer's partial results make one text, and the next listening starts anew.
        RecognizerListener listener = ReflectionHelpers.getField(remote, "mRecognizerListener");
        speak.performClick();
        // Two partial results, the second marked as last, are joined into turn the volume down and
        // sent as one text.
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"turn the\"}]}]}"), false);
        listener.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\" volume down\"}]}]}"), true);
        assertEquals("I/UDPMsgReceiveService: received: turn the volume down", TvNetwork.await("I/UDPMsgReceiveService", 5000));
        // A fresh press after a finished result must not keep the old text, so go back arrives on
        // its own.
        speak.performClick();
        SpeechRecognizer.getRecognizer().hear("go back");
        ShadowLooper.idleMainLooper();
        assertEquals("I/UDPMsgReceiveService: received: go back", TvNetwork.await("I/UDPMsgReceiveService", 5000));
    }

    @Test
    public void playbackPadSendsItsCommands() throws Exception {
        RemoteActivity_ remote = connect(RemoteActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // The playback button starts PlayBackActivity, which is built from the started intent, and
        // its buttons send over the same link.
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
        // Two files of 1234 and 321 zero bytes in a fresh temporary folder, which HttpFileServer
        // then serves.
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
            // The URL is made of the phone's address, port 8080 and the file's name relative to
            // the served root.
            assertEquals("http://" + TvNetwork.PHONE_IP + ":8080/clip.mp4", clipUrl);
            // The TV fetches each pushed URL and reports the push type with the number of bytes it
            // read, here 1234 and 321.
            assertTrue(conn.send(Proxy.genrate(new Proxy.LocalVideoData(clipUrl))));
            assertTrue(conn.send(Proxy.genrate(new Proxy.LocalPictureData(files.getFileHttpUrl(TvNetwork.PHONE_IP, photo)))));
            assertEquals("FETCHED " + Proxy.PUSH_LOCAL_VIDEO + " 1234", TvNetwork.await("FETCHED " + Proxy.PUSH_LOCAL_VIDEO, 10000));
            assertEquals("FETCHED " + Proxy.PUSH_LOCAL_PICTURE + " 321", TvNetwork.await("FETCHED " + Proxy.PUSH_LOCAL_PICTURE, 10000));
        } finally {
            // Stopped in finally so the file server ends even when a wait fails.
            files.stop();
        }
    }
}
