/*
 * Drives PushServiceRemoter's push jobs end to end against a PushGateway and an ImServer that are
 * built once per JVM and kept in static fields. setUp builds them on first use. It also restarts
 * the remoter whenever the phone's gateway uid is not online at the IM server, so a test that
 * stops the service leaves the next setUp to start it again. The remoter reports the TVs it adds
 * and removes, and the notices that come back, to the shared controlPoint, which writes one string
 * per event into events for the tests to compare. tearDown stops the remoter, waits for the logout
 * to finish, closes both servers and puts the JVM's https trust settings back.
 */
package com.iqiyi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;
import com.iqiyi.android.dlna.sdk.controlpoint.PushServiceRemoter;
import com.iqiyi.hcim.ImPeer;
import com.iqiyi.hcim.ImSessionTest;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.talmefen.AndroidHost;

import imserver.ImServer;
import pushgateway.PushGateway;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.cybergarage.upnp.Device;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The push service jobs of PushServiceRemoter against the stand-in gateway (on https, with a key
 * made at test time) and IM server: the phone is device "7" of channel "ch-" (mobile device id
 * "ch-7"); TV 3001 is bound from the start, TV 3002 is bound and unbound by a test. The IM SDK is
 * one per process, so each test starts from a started service, which a test that stops it brings
 * back.
 */
@RunWith(HttpClientRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushServiceTest {

    static final String MOBILE = "ch-7";
    /**
     * TV record as the gateway serves it; ext is a JSON string nested inside, so its quotes are
     * escaped twice. The TVGUOUUID value becomes the device key in the added events, e.g. uuid-1
     * in "added 3001 Living room uuid-1".
     */
    static final String TV1 = "{\"imUid\":\"3001\",\"deviceId\":\"SN-TV-1\",\"deviceVersion\":\"5\",\"deviceName\":\"Living room\","
            + "\"bitmap\":\"0x1f\",\"ext\":\"{\\\"TVGUOMARKETCHANNEL\\\":\\\"0x10\\\",\\\"TVGUOPCBA\\\":\\\"p1\\\",\\\"TVGUOUUID\\\":\\\"uuid-1\\\"}\"}";
    /**
     * Same shape as TV1 with different bitmap and TVGUOMARKETCHANNEL text; startStandIns makes it
     * known but does not bind it.
     */
    static final String TV2 = "{\"imUid\":\"3002\",\"deviceId\":\"SN-TV-2\",\"deviceVersion\":\"6\",\"deviceName\":\"Bedroom\","
            + "\"bitmap\":\"7\",\"ext\":\"{\\\"TVGUOMARKETCHANNEL\\\":\\\"2\\\",\\\"TVGUOPCBA\\\":\\\"p2\\\",\\\"TVGUOUUID\\\":\\\"uuid-2\\\"}\"}";
    /**
     * IM tokens by uid, handed to both the gateway and the IM server; the entry for 3001 is what
     * lets ImPeer log in as that TV with tv-token-1.
     */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
    /**
     * Written from remoter callbacks on other threads, hence the copy-on-write list; setUp clears
     * it so each test sees only its own events.
     */
    static final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Each override keeps the superclass behaviour and then records one line: "added <imId>
     * <friendlyName> <deviceKey>" or "removed <imId>".
     */
    static final MediaControlPoint controlPoint = new MediaControlPoint() {
        @Override
        public void onImDeviceAdded(Device dev) {
            super.onImDeviceAdded(dev);
            events.add("added " + dev.getImId() + " " + dev.getFriendlyName() + " " + dev.getDeviceKey());
        }

        @Override
        public void onImDeviceRemoved(Device dev) {
            super.onImDeviceRemoved(dev);
            events.add("removed " + dev.getImId());
        }
    };
    static PushGateway gateway;
    static ImServer server;
    static SSLSocketFactory previousFactory;
    /**
     * A process-wide singleton, so every instance of this class, including the one StartPush
     * makes, drives the same remoter.
     */
    final PushServiceRemoter remoter = PushServiceRemoter.getInstance();

    @Before
    public void setUp() throws Exception {
        // Static state survives between tests, so the gateway, server and key are made only on the
        // first setUp.
        if (gateway == null) {
            startStandIns();
        }
        // Restarts when the phone has no uid yet or is offline, as after stopLogsOut or a failed
        // start.
        if (gateway.uidOf(MOBILE) == null || !server.isOnline(gateway.uidOf(MOBILE))) {
            start();
        }
        // Cleared after any restart, so the listing that start produces is not counted by the
        // test.
        events.clear();
    }

    /** The gateway (TV 3001 bound to the phone, TV 3002 known) and the IM server; the remoter reports to controlPoint. */
    void startStandIns() throws Exception {
        // Put before either server is built, so TV 3001's token is known when ImPeer authenticates
        // as it.
        TOKENS.put("3001", "tv-token-1");
        // gatewayKey runs first: it sets the trust store properties and the default https factory
        // before the gateway serves with the context it returns.
        gateway = new PushGateway(PushGateway.PORT, TOKENS, gatewayKey());
        server = new ImServer(ImServer.PORT, TOKENS);
        gateway.addTv(TV1);
        gateway.addTv(TV2);
        // Only SN-TV-1 is bound at the start, which is why start lists 3001 alone.
        gateway.bind(MOBILE, "SN-TV-1");
        // Notices that come back from a TV are logged as "<friendlyName>: <message>", e.g. "Living
        // room: {"state":"playing"}".
        controlPoint.setNotifyMessageListener(new NotifyMessageListener() {
            @Override
            public void onReceiveMessage(Device dev, String message) {
                events.add(dev.getFriendlyName() + ": " + message);
            }
        });
        remoter.setControlPoint(controlPoint);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        PushServiceRemoter.getInstance().stop();
        // Waits until the server sees the phone offline and then for the SDK's logout task, before
        // the server is closed under it.
        ImSessionTest.await(offline());
        ImSessionTest.afterLogout();
        server.close();
        gateway.close();
        // Restores the factory saved in gatewayKey and drops the trust store properties, so later
        // https clients in this JVM stop trusting the temporary key.
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /**
     * A key made now for push-gateway.example, which the gateway serves and this JVM's https
     * clients trust until tearDown: the default trust store (HttpClient's, read at each TLS context
     * the JDK's provider makes; Conscrypt, off here, keeps the first it read) and
     * HttpsURLConnection's.
     */
    static SSLContext gatewayKey() throws Exception {
        // A fresh temporary directory per run, so keytool never finds an older store holding the
        // same alias.
        File keys = new File(Files.createTempDirectory("gateway").toFile(), "keys.p12");
        // Runs the JDK's own keytool to make a self-signed RSA pair valid for two days. The name
        // is also given as a DNS SAN, so hostname checks for push-gateway.example pass. inheritIO
        // shows keytool's output in the test log.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "gateway",
                "-keyalg", "RSA", "-validity", "2", "-dname", "CN=push-gateway.example", "-ext", "SAN=dns:push-gateway.example",
                "-keystore", keys.getPath(), "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means there is no key store, and the gateway could not serve TLS.
        assertEquals(0, keytool.waitFor());
        // Saved before it is replaced, for tearDown to put back.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The same file is the trust store, so its self-signed certificate is the one trusted;
        // this must come before client.init below reads the default trust store.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        SSLContext client = SSLContext.getInstance("TLS");
        // Null managers take the JDK defaults, which now read the store set just above.
        client.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // Loads the store keytool wrote and unlocks the private key with the same password keytool
        // was given.
        keyManagers.init(KeyStore.getInstance(keys, "changeit".toCharArray()), "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        // Key managers only: the gateway presents this key, and null trust managers leave the
        // defaults.
        server.init(keyManagers.getKeyManagers(), null, null);
        return server;
    }

    void start() throws Exception {
        // Counts the earlier success lines first, so the wait below needs a new one and not one
        // left by an earlier start.
        final long logins = AndroidHost.logged("PushServiceRemoter", "IM Connect...[Success]");
        // start must report true before AndroidHost.startServices runs the services it queued
        // under Robolectric.
        assertTrue(remoter.start(RuntimeEnvironment.getApplication(), "phone", "7", "ch-", "1", null, "1.0"));
        AndroidHost.startServices();
        // The login's callback, which the remoter only logs, comes once HCLogin's task is done.
        ImSessionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return AndroidHost.logged("PushServiceRemoter", "IM Connect...[Success]") > logins;
            }
        });
        // The login counts only once the server itself lists the phone's uid as online.
        assertTrue(server.isOnline(gateway.uidOf(MOBILE)));
    }

    /**
     * Shared with tearDown and StartPush to wait for the phone's logout to reach the server.
     */
    static Callable<Boolean> offline() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !server.isOnline(gateway.uidOf(MOBILE));
            }
        };
    }

    @Test
    public void startSignsInListsTheBoundTvsAndLogsIn() throws Exception {
        // Stops and waits until offline, so the start below is a fresh sign-in from a logged-out
        // service.
        remoter.stop();
        ImSessionTest.await(offline());
        events.clear();
        start();
        // Only the bound TV 3001 is listed; 3002, known but unbound, is not.
        assertEquals(Arrays.asList("added 3001 Living room uuid-1"), events);
        assertEquals(MOBILE, remoter.getDeviceId());
        assertEquals(gateway.uidOf(MOBILE), remoter.getUserId());
    }

    @Test
    public void tvsMissingANumberAreListedAndBoundWithTheirKey() throws Exception {
        // This TV has no deviceVersion, and 3008 below has no bitmap; both must still be listed
        // and handled.
        gateway.addTv("{\"imUid\":\"3009\",\"deviceId\":\"SN-TV-9\",\"deviceName\":\"Old\",\"bitmap\":\"1\","
                + "\"ext\":\"{\\\"TVGUOUUID\\\":\\\"uuid-9\\\"}\"}");
        gateway.addTv("{\"imUid\":\"3008\",\"deviceId\":\"SN-TV-8\",\"deviceVersion\":\"4\",\"deviceName\":\"Hall\","
                + "\"ext\":\"{\\\"TVGUOUUID\\\":\\\"uuid-8\\\"}\"}");
        // Bound before the listing, so IM_GetControllers reports both 3001 and 3009.
        gateway.bind(MOBILE, "SN-TV-9");
        assertTrue(remoter.IM_GetControllers());
        // Bind type "0" binds and "1" unbinds, as bindAndUnbindATv checks at the gateway; each
        // call here adds exactly one event.
        assertTrue(remoter.IM_Bind("0", "SN-TV-8"));
        assertTrue(remoter.IM_Bind("1", "SN-TV-9"));
        assertTrue(remoter.IM_Bind("1", "SN-TV-8"));
        // Trace: the listing adds 3001 and 3009, binding SN-TV-8 adds 3008, and unbinding SN-TV-9
        // and then SN-TV-8 removes them in that order.
        assertEquals(Arrays.asList("added 3001 Living room uuid-1", "added 3009 Old uuid-9", "added 3008 Hall uuid-8",
                "removed 3009", "removed 3008"), events);
        assertFalse(gateway.isBound(MOBILE, "SN-TV-9"));
    }

    @Test
    public void bindAndUnbindATv() throws Exception {
        assertTrue(remoter.IM_Bind("0", "SN-TV-2"));
        assertTrue(gateway.isBound(MOBILE, "SN-TV-2"));
        assertTrue(remoter.IM_Bind("1", "SN-TV-2"));
        assertFalse(gateway.isBound(MOBILE, "SN-TV-2"));
        assertEquals(Arrays.asList("added 3002 Bedroom uuid-2", "removed 3002"), events);
    }

    @Test
    public void noticesGoToTheTvAndComeBackWithTheirDevice() throws Exception {
        String phone = gateway.uidOf(MOBILE);
        try (ImPeer tv = new ImPeer("3001", "tv-token-1", "SN-TV-1")) {
            assertTrue(remoter.IM_SendNotice("3001", "cast", "{\"play\":1}"));
            assertTrue(remoter.IM_SendNotice("3001", "cast", "{\"pause\":1}"));
            // The two notices reach the TV in the order they were sent; next skips packets of any
            // other kind.
            ProtoPackets.QNotice first = tv.next(13).getNotice();
            assertEquals("{\"play\":1}", first.content);
            assertEquals("cast", first.extTypeName);
            // The sender is the uid the gateway gave the phone, not MOBILE.
            assertEquals(phone, first.from.user);
            assertEquals("{\"pause\":1}", tv.next(13).getNotice().content);

            for (String content : new String[]{"{\"state\":\"playing\"}", "{\"state\":\"paused\"}"}) {
                // Each notice uses its content as its id and "state" as its type, and is addressed
                // to the phone's uid.
                tv.send(tv.notice(phone, content, "state", content));
            }
            // Notices arrive on the SDK's threads, so the test waits for both events before
            // comparing.
            ImSessionTest.await(new Callable<Boolean>() {
                public Boolean call() {
                    return events.size() == 2;
                }
            });
            // Both are reported against Living room, the device the remoter holds for 3001.
            assertEquals(Arrays.asList("Living room: {\"state\":\"playing\"}", "Living room: {\"state\":\"paused\"}"), events);
        }
    }

    @Test
    public void stopLogsOut() throws Exception {
        // The next test's setUp finds the phone offline and starts the remoter again.
        assertTrue(remoter.stop());
        ImSessionTest.await(offline());
    }
}
