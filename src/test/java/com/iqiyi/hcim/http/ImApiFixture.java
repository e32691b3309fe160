package com.iqiyi.hcim.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.iqiyi.hcim.ImSessionTest;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCLogin;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.service.conn.ConnState;

import imserver.ImServer;
import imserver.http.ImApiServer;
import imserver.http.ImApiStore;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The IM HTTP jobs' setting: a key made once, which this JVM trusts, the
 * stand-in API server on loopback (http 80, https 443) with its input (users 1001 and 1002, group
 * 12 of three, five messages), the SDK inited as service "italk" with its host map pointing at
 * loopback, and user 1002 logged in through the stand-in IM server. The test classes that use it
 * have a Robolectric sandbox of their own, so the SDK's singletons are not those of the other IM
 * tests. Test classes extend it; each logs out and stops the servers when done.
 */
@RunWith(RobolectricTestRunner.class)
// a package with no classes: it only gives these tests a Robolectric sandbox of their own
@Config(application = Application.class, instrumentedPackages = "imserver.http.sandbox")
public class ImApiFixture {

    public static final String A = "1001";
    public static final String B = "1002";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String[] NAMES = {"im-api.example", "tv-im.example", "im-user.example", "group-api.example",
            "im-extend.example", "im-open-ext.example", "im-open-at.example", "dns-service.example",
            "time.example", "log.example", "pingback.example"};

    public static ImApiServer api;
    public static ImApiStore store;
    static ImServer im;
    static SSLContext ssl;

    @Before
    public void setUp() throws Exception {
        // api is the once-per-class flag: the key, servers and seed are made for the first test
        // only, and tearDown nulls api so the next class builds them again.
        if (api == null) {
            // tearDown never clears ssl, so a later class reuses the same key and trust.
            if (ssl == null) {
                ssl = trustedKey();
            }
            api = new ImApiServer("127.0.0.1", 80, 443, ssl, SIGN_KEY);
            store = api.store;
            seed();
        }
        if (!HCSDK.INSTANCE.hasInit()) {
            ImSessionTest.initSdk("italk");
        }
        login();
    }

    /** The server's input: two users, a group of three, five messages, devices, hosts, an app. */
    static void seed() throws Exception {
        store.addUser(A, "token-a", "Ann");
        store.addUser(B, "token-b", "Bo");
        store.addGroup("12", "family", A, B, "1003");
        // The tests read these back by order: in the 1001 and 1002 chat "hi", "hello" and "how are
        // you" carry store ids 1 to 3, and group 12 holds two messages.
        store.store(A, B, 0, "m1", "hi", "text", null, 1000, "italk", 1);
        store.store(B, A, 0, "m2", "hello", "text", null, 2000, "italk", 0);
        store.store(A, B, 0, "m3", "how are you", "text", null, 3000, "italk", 0);
        store.store(A, "12", 12, "g1", "dinner at 7", "text", null, 4000, "italk", 0);
        store.store("1003", "12", 12, "g2", "ok", "text", null, 5000, "italk", 0);
        store.users.get(B).onlineDevices.put("b1", new JSONObject().put("deviceId", "b1").put("platform", "android"));
        store.users.get(B).onlineDevices.put("b2", new JSONObject().put("deviceId", "b2").put("platform", "tv"));
        store.hosts.put("italk", new JSONObject().put("dns", new JSONArray().put("127.0.0.1")));
        // tvguo lists two connector hosts, so DomainManager.update can be seen moving from the
        // first to the second; it has no dns entry, and the dns test expects none back.
        store.hosts.put("tvguo", new JSONObject().put("connector", new JSONArray().put("127.0.0.1").put("127.0.0.2"))
                .put("api", "127.0.0.1").put("history", "127.0.0.1"));
        store.apps.put("app-1", "key-1");
    }

    /** Logs 1002 in through the stand-in IM server, unless it is up already. */
    static void login() throws Exception {
        // A running IM server means 1002 is logged in already; socketDown and tearDown null im so
        // the next login() starts over.
        if (im != null) {
            return;
        }
        Map<String, String> tokens = new HashMap<String, String>();
        tokens.put(A, "token-a");
        tokens.put(B, "token-b");
        im = new ImServer(ImServer.PORT, tokens);
        assertEquals("ok", ImSessionTest.login("token-b"));
        // HCLogin sets the push defaults after the login
        ImSessionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both must be set before any test runs: the push test reads pushable and the
                // device version right away.
                return store.users.get(B).pushMeta != null && !store.users.get(B).pushDevices.isEmpty();
            }
        });
    }

    /** The IM server goes away: the SDK's socket is down, its state invalid. */
    static void socketDown() throws Exception {
        im.close();
        im = null;
        ImSessionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return ConnState.INSTANCE.isInvalidState();
            }
        });
    }

    /** Logs out and stops both servers, so that nothing of this SDK, or theirs, meets other tests. */
    @AfterClass
    public static void tearDown() throws Exception {
        // login() first, so that after socketDown there is again a server for the logout and an im
        // to close.
        login();
        HCLogin.INSTANCE.logout(null);
        ImSessionTest.afterLogout();
        // a logout keeps the socket: it is closed here, before the server goes
        Connector.INSTANCE.disconnect();
        im.close();
        im = null;
        // A null api makes the next class's setUp build and seed a fresh store.
        api.close();
        api = null;
    }

    /**
     * A key pair made now by keytool for loopback and the names of the code, which this JVM's
     * https connections trust from here on; returns the server's SSL context.
     */
    static SSLContext trustedKey() throws Exception {
        File dir = Files.createTempDirectory("imapi").toFile();
        File keys = new File(dir, "keys.p12");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String name : NAMES) {
            san.append(",dns:").append(name);
        }
        // The SAN lists loopback and every name in NAMES, so https hostname checks pass for each
        // of them against this one key.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        // A nonzero keytool exit fails here, before loading a missing keystore would.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        // Only key managers: the server presents this key pair.
        server.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the trust: the self-signed certificate is its own anchor.
        tmf.init(store);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        // Both defaults are set, since HttpsURLConnection keeps a socket factory of its own; this
        // trust holds for the rest of the JVM.
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
    }
}
