/*
 * Tests the app's tool classes under Robolectric, each through the call a caller makes. The
 * content provider gets two tables, notifications and an upgrade case. DataCacher gets persistence
 * across a simulated restart and expiry. FileOperateUtil, ZipUtil and DownloadeUtil copy assets,
 * unzip and download. MacGetterUtil reads MAC addresses, and String2Util turns XML resources into
 * Bundles. WebViewSettingUtil, ActivityIntentUtil, Sample's player chooser, MD5Util and Profiling
 * are covered as well. setUp points the app at a packaged asset file and clears cached statics, so
 * every test starts from the same state.
 */
package com.prisavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavo.db.EntriesContentProvider;
import com.prisavo.tools.DataCacher;
import com.prisavo.tools.IOperaterProgressNotice;
import com.prisavo.tools.component.ActivityIntentUtil;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.tools.file.ZipUtil;
import com.prisavo.tools.net.DownloadeUtil;
import com.prisavo.tools.net.MacGetterUtil;
import com.prisavo.tools.res.String2Util;
import com.prisavo.tools.ui.WebViewSettingUtil;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.cybergarage.util.MD5Util;
import org.cybergarage.util.Profiling;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sample.Sample;
import test.TestAcitivity;

/** The tools part: one test a job, through the callers that use each tool. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * A fresh folder per test, deleted afterwards; the zip, unzip target and downloads live here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The installed APK the asset tools unpack: aapt's package of this app's assets.
        app.getApplicationInfo().sourceDir = new File("target/resources.ap_").getAbsolutePath();
        // Singletons keep the first test's context and paths: each test is a new process.
        ReflectionHelpers.setStaticField(FileOperateUtil.class, "myUtil", null);
        ReflectionHelpers.setStaticField(FileOperateUtil.class, "rootPath", null);
        ReflectionHelpers.setStaticField(FileOperateUtil.class, "rootNativePath", null);
        ReflectionHelpers.setStaticField(FileOperateUtil.class, "rootCachePath", null);
        // Clearing DataCacher's instance makes getDataCacher build a new one; the cache tests
        // clear it again mid-test to act as a restart.
        ReflectionHelpers.setStaticField(DataCacher.class, "mDataCacher", null);
    }

    @Test
    public void providerKeepsBothTablesAndNotifies() {
        ContentResolver resolver = app.getContentResolver();
        for (String path : new String[] {"device_info", "data_params"}) {
            // Both tables sit under the same provider authority and differ only in the path.
            Uri uri = Uri.parse("content://com.talmefen.db.providers/" + path);
            for (String name : new String[] {"ip", "port"}) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("value", name + "-1");
                assertNotNull(resolver.insert(uri, values));
            }
            ContentValues changed = new ContentValues();
            changed.put("value", "30004");
            // The update matches rows by name, so exactly the port row changes to 30004.
            assertEquals(1, resolver.update(uri, changed, "name=?", new String[] {"port"}));
            assertEquals(1, resolver.delete(uri, "name=?", new String[] {"ip"}));
            try (Cursor c = resolver.query(uri, new String[] {"name", "value"}, null, null, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                assertEquals("port", c.getString(0));
                assertEquals("30004", c.getString(1));
            }
        }
        // Two inserts and a delete on each path.
        assertEquals(6, shadowOf(resolver).getNotifiedUris().size());
        try {
            // fail is reached only if query returns for the unknown path instead of throwing.
            resolver.query(Uri.parse("content://com.talmefen.db.providers/nothing"), null, null, null, null);
            fail("an unknown path is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void providerUpgradesADatabaseOfAnOlderVersion() {
        // The database of an older app version: both tables there, version 2.
        Robolectric.buildContentProvider(EntriesContentProvider.class).create();
        // The first create made talmefen.db; it is opened directly to rewrite its stored version.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("talmefen.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // setVersion writes SQLite's user_version, the number an open helper compares when it
        // opens the file again.
        old.setVersion(2);
        old.close();
        // A second provider opens the version-2 file through its helper's version check.
        EntriesContentProvider provider = Robolectric.buildContentProvider(EntriesContentProvider.class).create().get();
        ContentValues values = new ContentValues();
        values.put("name", "ip");
        values.put("value", "10.0.0.2");
        Uri uri = Uri.parse("content://com.talmefen.db.providers/device_info");
        provider.insert(uri, values);
        // Exactly one row means device_info exists after reopening and held nothing before this
        // insert.
        try (Cursor c = provider.query(uri, new String[] {"value"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void cacheOfTestActivityIsReadBackAfterARestart() throws Exception {
        // Starting TestAcitivity writes the cache entry that is asserted first after the restart.
        Robolectric.buildActivity(TestAcitivity.class).setup();
        DataCacher cacher = DataCacher.getDataCacher(app);
        // saveCacheData stores what changed after the last save's millisecond.
        Thread.sleep(2);
        cacher.addCacheData("http://example.org/b", "second");
        cacher.saveCacheData();

        // Dropping the singleton and calling initCacheData reloads only what saveCacheData
        // persisted.
        ReflectionHelpers.setStaticField(DataCacher.class, "mDataCacher", null);
        DataCacher restarted = DataCacher.getDataCacher(app);
        restarted.initCacheData();
        assertEquals("fdifu3243", restarted.getCacheData("http://www.baidu.com2"));
        assertEquals("second", restarted.getCacheData("http://example.org/b"));
        // A key that was never cached yields null, not an empty string.
        assertNull(restarted.getCacheData("http://example.org/none"));
    }

    @Test
    public void expiredCacheEntriesAreDeletedOnSave() throws Exception {
        DataCacher cacher = DataCacher.getDataCacher(app);
        cacher.initCacheData();
        Thread.sleep(2);
        cacher.addCacheData("http://example.org/old", "old");
        cacher.saveCacheData();
        Thread.sleep(20);
        // With a 10 ms interval and an entry last saved over 20 ms ago, the next save treats the
        // entry as expired.
        cacher.setLastModefyInterval(new Timestamp(10));
        cacher.saveCacheData();
        assertNull(cacher.getCacheData("http://example.org/old"));

        ReflectionHelpers.setStaticField(DataCacher.class, "mDataCacher", null);
        DataCacher restarted = DataCacher.getDataCacher(app);
        restarted.initCacheData();
        // The expired entry is gone from storage too, not just from memory.
        assertNull(restarted.getCacheData("http://example.org/old"));
    }

    @Test
    public void filesMoveFromTheApkUnzipAndDownload() throws Exception {
        // A current platform's target: a world-readable mode throws there.
        app.getApplicationInfo().targetSdkVersion = 35;
        final List<String> notices = new ArrayList<String>();
        IOperaterProgressNotice notice = new IOperaterProgressNotice() {
            public void onOperaterFinish() { notices.add("finish"); }
            public void onOperaterSuccess() { notices.add("success"); }
            public void onOperaterFailure() { notices.add("failure"); }
        };
        // Copies the whole asset tree under the root path and returns that path; the notice gets
        // finish, then success.
        String assets = FileOperateUtil.getFileOperateUtil(app).moveAssetsFiles2Data(true, notice);
        assertEquals(FileOperateUtil.getFileOperateUtil(app).getRootPath(), assets);
        assertTrue(new File(assets, "common_module/strings.xml").isFile());
        assertEquals("[finish, success]", notices.toString());
        // one asset alone: a missing one reports failure, an existing one success
        FileOperateUtil.getFileOperateUtil(app).moveSpecificAssetsFiles2Data(true, "no_such_folder/x.txt", notice);
        FileOperateUtil.getFileOperateUtil(app).moveSpecificAssetsFiles2Data(true, "native/getmac", notice);
        // Notices accumulate in call order, and finish always comes before the outcome of each
        // call.
        assertEquals("[finish, success, finish, failure, finish, success]", notices.toString());
        // Copies a single asset into the files dir under the given name.
        FileOperateUtil.moveFile2Data(app, "native/getmac", "getmac");
        assertTrue(FileUtils.readFileToString(new File(app.getFilesDir(), "getmac"), "UTF-8").startsWith("#!/bin/sh"));

        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder entry, a file, and an entry whose name climbs one level with "..". Each
            // file's content is its own name.
            for (String name : new String[] {"html/", "html/index.html", "../escaped.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        File target = tmp.newFolder("out");
        assertTrue(ZipUtil.unzip(zip, target));
        assertEquals("html/index.html", FileUtils.readFileToString(new File(target, "html/index.html"), "UTF-8"));
        // The climbing entry would land in tmp's root; it must not be there, although unzip still
        // reports true.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        // A zip that does not exist yields false rather than an exception.
        assertFalse(ZipUtil.unzip(new File(tmp.getRoot(), "missing.zip"), target));

        File folder = tmp.newFolder("downloads");
        DownloadeUtil.download(app, "file:///android_asset/native/getmac", folder.getPath(), "a", true);
        assertTrue(FileUtils.readFileToString(new File(folder, "a"), "UTF-8").startsWith("#!/bin/sh"));
        DownloadeUtil.download(app, zip.toURI().toString().replace("file:/", "file:///"), folder.getPath(), "b", true);
        assertEquals(zip.length(), new File(folder, "b").length());
        // Port 0 lets the system pick a free loopback port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f", exchange -> {
            byte[] body = "served".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream o = exchange.getResponseBody()) { o.write(body); }
        });
        server.start();
        try {
            DownloadeUtil.download(app, "http://localhost:" + server.getAddress().getPort() + "/f", folder.getPath(), "c", true);
        } finally {
            // Stopping in finally closes the server even if download throws; the read after it
            // shows download returns only once the file is written.
            server.stop(0);
        }
        assertEquals("served", FileUtils.readFileToString(new File(folder, "c"), "UTF-8"));
        // An existing file is kept unless the download is forced.
        DownloadeUtil.download(app, "file:///android_asset/config.xml", folder.getPath(), "c", false);
        assertEquals("served", FileUtils.readFileToString(new File(folder, "c"), "UTF-8"));
    }

    @Test
    public void macComesFromTheNativeToolAndFromWifi() throws Exception {
        // The address comes from the native tool, so it must be one of the machine's real
        // interfaces.
        String mac = MacGetterUtil.getMacInSocket(app);
        assertNotNull(mac);
        // The machine's interfaces, as the kernel lists them.
        List<String> machineMacs = new ArrayList<String>();
        // Lists the interfaces under /sys/class/net, which exists only on a Linux host.
        for (File nif : new File("/sys/class/net").listFiles()) {
            machineMacs.add(FileUtils.readFileToString(new File(nif, "address"), "UTF-8").trim());
        }
        assertTrue(mac + " in " + machineMacs, machineMacs.contains(mac.trim()));

        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // The shadowed wifi connection reports a fixed MAC, which getWifiMac must return
        // unchanged.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:aa:bb:cc");
        assertEquals("02:00:00:aa:bb:cc", MacGetterUtil.getWifiMac(app));
        // getAMac yields null in this environment.
        assertNull(MacGetterUtil.getAMac());
    }

    @Test
    public void stringsAreReadFromAFileAFolderAndTheAssets() throws Exception {
        File values = tmp.newFolder("values");
        FileUtils.writeStringToFile(new File(values, "strings.xml"), "<resources><string name=\"title\">Remote</string>"
                + "<string-array name=\"keys\"><item>up</item><item>down</item></string-array></resources>", "UTF-8");
        FileUtils.writeStringToFile(new File(values, "bools.xml"),
                "<resources><item name=\"voice\" type=\"bool\">true</item><string name=\"title\">TV</string></resources>", "UTF-8");
        Bundle one = String2Util.parseFile2Bundle(app, new File(values, "strings.xml"));
        assertEquals("Remote", one.getString("title"));
        assertArrayEquals(new String[] {"up", "down"}, one.getStringArray("keys"));
        // Parsing the folder merges both files: voice comes from bools.xml and keys from
        // strings.xml.
        Bundle both = String2Util.parseFile2Bundle(app, values);
        assertTrue(both.getBoolean("voice"));
        assertArrayEquals(new String[] {"up", "down"}, both.getStringArray("keys"));

        // Reads the resource files found in the common_module asset folder into one Bundle.
        Bundle asset = String2Util.parseAssetsResFiles2Bundle(app, "common_module");
        assertEquals("Software update", asset.getString("softupdate_dialog_title_str"));
        // A missing asset file gives null, not an empty Bundle.
        assertNull(String2Util.parseAssetsResFile2Bundle(app, "common_module/missing.xml"));

        // Items of plurals and integer arrays have no name: they are skipped.
        File plurals = tmp.newFile("plurals.xml");
        FileUtils.writeStringToFile(plurals, "<resources><plurals name=\"tvs\"><item quantity=\"one\">one TV</item></plurals>"
                + "<integer-array name=\"ports\"><item>30003</item></integer-array><string name=\"port\">30003</string></resources>", "UTF-8");
        assertEquals("30003", String2Util.parseFile2Bundle(app, plurals).getString("port"));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void webViewIsFormattedAndScaled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // The two true flags lead to JavaScript being on and network images being blocked; zoom is
        // off.
        WebViewSettingUtil.FormatWebView(activity, webView, new WebViewClient(), new WebChromeClient(), true, true);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getBlockNetworkImage());
        assertFalse(webView.getSettings().supportZoom());
        // 640x360 is 16:9: 640 / 128 * 10.
        assertEquals(50, WebViewSettingUtil.getInitScaleValue(activity, false));
        // setScale has no assertion; the call only has to complete.
        WebViewSettingUtil.setScale(webView, 1.5f);
    }

    @Test
    public void intentsOpenActivitiesByPackageClassAndIntent() throws Exception {
        ComponentName screen = new ComponentName(app, TestAcitivity.class);
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        // A fake external player with a VIEW filter for http video, so implicit intents can
        // resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataType("video/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, view);

        @SuppressWarnings({"unchecked", "rawtypes"})
        Class<Activity> cls = (Class) TestAcitivity.class;
        assertTrue(ActivityIntentUtil.startActivity(app, cls));
        // getNextStartedActivity removes the intent it returns, so each assertion reads the next
        // start in order.
        assertEquals(screen, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(ActivityIntentUtil.startActivity(app, player.getPackageName(), player.getClassName()));
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
        new ActivityIntentUtil(app).goTo(ActivityIntentUtil.getPlayerIntent("http://localhost/v.mp4"));
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost/v.mp4"), played.getData());
        // A package with no registered activity makes startActivity return false, and nothing is
        // queued.
        assertFalse(ActivityIntentUtil.startActivity(app, "org.example.none"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Started for a result in the caller's task, so the result comes back to the caller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityIntentUtil.startActivityForResult(caller, cls, 7));
        ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        // FLAG_ACTIVITY_NEW_TASK stays clear, which keeps the result-returning start in the
        // caller's task.
        assertEquals(0, forResult.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void playerChooserStartsTheChosenPlayer() {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addCategory(Intent.CATEGORY_DEFAULT);
        browsable.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, browsable);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Sample().showPrisavoPlayerList(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only the registered browsable activity is offered, so the list has one item; clicking it
        // starts that player.
        assertEquals(1, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(player, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void md5DigestMergeCompareAndProfiling() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5Str("abc"));
        // A length of 3 over a 2-byte array yields null.
        assertNull(MD5Util.getMd5(new byte[2], 3));
        assertArrayEquals(new byte[] {1, 2, 3}, MD5Util.byteMerger(new byte[] {1}, new byte[] {2, 3}));
        // The comparison ignores case; null matches only null.
        assertTrue(MD5Util.isSameMd5("900150983CD24FB0D6963F7D28E17F72", MD5Util.getMD5Str("abc")));
        assertFalse(MD5Util.isSameMd5(null, "a"));
        assertTrue(MD5Util.isSameMd5(null, null));

        Profiling profiling = new Profiling();
        profiling.start();
        profiling.end("upload");
        // end logs "upload time: " plus a number under the profiling tag, and that entry is the
        // tag's first.
        assertTrue(ShadowLog.getLogsForTag("qiyi_profiling").get(0).msg.matches("upload time: \\d+"));
    }
}
