/*
 * Runs as one Robolectric test inside the TV JVM started by TvNetwork. It gives the app the Wi-Fi
 * address from the tv.ip property, builds a Server, and prints each received message, pushed-file
 * fetch and server event as a line for TvNetwork.await to find. The order is fixed: receiving
 * starts, the test waits for the OK status, broadcasting starts, and only then is READY printed.
 * It then serves stdin commands until stdin ends, and finally stops broadcasting and receiving.
 */
package com.talmefen.yaokong.communication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talmefen.player.service.UDPMsgReceiveService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The TV side of the remote protocol, run by TvNetwork in its own network namespace (the phone's
 * Client and the TV's Server both bind Server.PORT_BROADCAST). It prints what it gets, a line
 * each: "DATA type extras" for each line Proxy.parse reads, "FETCHED type bytes" for a pushed
 * file it downloads, "EVENT event ip", and the voice receiver's log; it reads "quiet" and "loud"
 * on stdin to stop and restart its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSideHost {

    /**
     * Puts ip into a shadow WifiInfo and sets it as the shadow WifiManager's connection info, so
     * code asking for the Wi-Fi connection gets this address.
     */
    public static void setWifiIp(Context context, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
    }

    @Test
    public void serve() throws Exception {
        // Sends Android log output to stdout, where the parent's reader thread collects it.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        setWifiIp(app, System.getProperty("tv.ip"));
        final Server server = new Server(app);
        server.setTcpMsgListener(new Server.TcpMsgListener() {
            @Override
            public void onReceived(String ipfrom, String msg) {
                Proxy.Data data = Proxy.parse(msg);
                System.out.println("DATA " + data.type + " " + data.extras);
                // Types from PUSH_LOCAL_VIDEO through PUSH_LOCAL_APK, inclusive, carry a URL as
                // their first extra. The file is downloaded whole and its byte count printed. On
                // failure the exception is printed instead, so a FETCHED line appears either way.
                if (data.type >= Proxy.PUSH_LOCAL_VIDEO && data.type <= Proxy.PUSH_LOCAL_APK) {
                    try (InputStream in = new URL((String) data.extras.get(0)).openStream()) {
                        System.out.println("FETCHED " + data.type + " " + IOUtils.toByteArray(in).length);
                    } catch (Exception e) {
                        System.out.println("FETCHED " + data.type + " " + e);
                    }
                }
            }
        });
        server.getServerEventObservable().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Event and target IP are read from the observable itself, not from arg.
                Server.ServerEventObservable ev = (Server.ServerEventObservable) o;
                System.out.println("EVENT " + ev.getEvent() + " " + ev.getTargetIp());
            }
        });
        // Runs the service's onCreate through Robolectric.
        Robolectric.buildService(UDPMsgReceiveService.class).create();
        final java.util.concurrent.CountDownLatch listening = new java.util.concurrent.CountDownLatch(1);
        // Registered before startReceive so a status reported during that call is still seen.
        server.getServerStatusObservable().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (((Server.ServerStatusObservable) o).getStat() == Server.STAT_OK) {
                    listening.countDown();
                }
            }
        });
        server.startReceive();
        // Waits with no timeout of its own; the parent's 180 s await bounds it.
        listening.await();
        server.startBroadcast();
        // The leading newline puts READY at the start of a line even if earlier output ended
        // mid-line, since await matches by prefix.
        System.out.println("\nREADY");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Lines other than quiet and loud are ignored. The loop ends when stdin closes, for
        // example when the parent process is destroyed.
        while ((line = in.readLine()) != null) {
            if (line.equals("quiet")) {
                server.endBroadcast();
            } else if (line.equals("loud")) {
                server.startBroadcast();
            }
        }
        server.endBroadcast();
        server.endReceive();
    }
}
