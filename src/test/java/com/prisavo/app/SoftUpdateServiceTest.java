/*
 * Drives SoftUpdateService through the started-service path under Robolectric. Each test fills the
 * start intent, creates the service by hand, waits for the service's own thread to stop it, and
 * then reads the latest dialog. setUp resets static fields, builds two real APKs with aapt for a
 * local market server and installs SAME at version 3. The tests therefore differ only in what is
 * installed for NEWER and in whether the market answers. A confirmed download is checked through
 * the installer activity intent, the saved file's bytes and a shared-preferences flag.
 */
package com.prisavo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.prisavo.softupdate.util.SoftUpdateUtil;
import com.prisavo.tools.res.ResourceUtils;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import market.MarketServer;

/** SoftUpdateService started with startService against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoftUpdateServiceTest {
    /**
     * NEWER's APK on the market is version 2, so it counts as newer once version 1 is installed;
     * SAME is version 3 both on the market and installed.
     */
    private static final String NEWER = "org.example.newer";
    private static final String SAME = "org.example.same";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private MarketServer market;
    private File newerApk;
    private Service service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sets these static fields to null before each test, so a value left in them by an earlier
        // test does not carry over into this one.
        ReflectionHelpers.setStaticField(SoftUpdateUtil.class, "mSoftUpdateUtil", null);
        ReflectionHelpers.setStaticField(SoftUpdateUtil.class, "mMarketAddr", null);
        ReflectionHelpers.setStaticField(ResourceUtils.class, "mResourceUtils", null);
        newerApk = apk(NEWER, 2);
        // Port 0 is passed in, and the tests take the real port from getPort when they build the
        // market address.
        market = new MarketServer(0, newerApk, apk(SAME, 3));
        install(SAME, 3);
        // Drops the start records left so far, so getNextStartedService in dialogAfterStart
        // returns the intent of its own start and not an earlier one.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        market.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version 1 installed against version 2 on the market leads to the update question rather
        // than the not-installed offer.
        install(NEWER, 1);
        AlertDialog dialog = dialogAfterStart(NEWER, false, "http://localhost:" + market.getPort() + "/market");
        assertEquals("Installed version: 1. New version: 2. Update now?", message(dialog));
        // A current platform's target: a world-readable mode throws there.
        app.getApplicationInfo().targetSdkVersion = 35;
        downloadAfterClick(dialog, service);
        assertInstalled(NEWER);
        assertTrue(app.getSharedPreferences("SOFTUPDATE_SP", Context.MODE_PRIVATE).getBoolean("HAS_DOWNLOADANDINSTALLAPK_TAG", false));
    }

    @Test
    public void failedDownloadHandsNothingToTheInstaller() throws Exception {
        String marketAddr = "http://localhost:" + market.getPort() + "/market";
        AlertDialog download = dialogAfterStart(NEWER, false, marketAddr);
        // Keeps the first service, because the next dialogAfterStart overwrites the service field.
        Service downloading = service;
        // Installing version 1 between the two starts makes the second start ask about an update,
        // so both the download branch and the update branch meet the failing market.
        install(NEWER, 1);
        AlertDialog update = dialogAfterStart(NEWER, false, marketAddr);
        // The market goes away after the question: the package's download fails.
        market.stop();
        downloadAfterClick(download, downloading);
        downloadAfterClick(update, service);
        // No started activity means the installer was called for neither dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(tmp.getRoot(), "apk/" + NEWER + ".apk").exists());
        assertFalse(app.getSharedPreferences("SOFTUPDATE_SP", Context.MODE_PRIVATE).getBoolean("HAS_DOWNLOADANDINSTALLAPK_TAG", false));
    }

    @Test
    public void softNotInstalledIsOfferedForDownload() throws Exception {
        AlertDialog dialog = dialogAfterStart(NEWER, false, "http://localhost:" + market.getPort() + "/market");
        assertEquals("This software is not installed. Download and install it?", message(dialog));
        // No version of NEWER is installed here, so the neutral button starts a plain download;
        // assertInstalled then waits for the installer intent.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertInstalled(NEWER);
    }

    @Test
    public void sameVersionShowsNoUpdateNeededWhenForced() throws Exception {
        // forced is true and SAME is version 3 on both sides; the expected text quotes versionName
        // 3.0 and versionCode 3 as install sets them.
        AlertDialog dialog = dialogAfterStart(SAME, true, "http://localhost:" + market.getPort() + "/market");
        assertEquals("Version 3.0 (3) is the newest. No update is needed.", message(dialog));
    }

    @Test
    public void marketThatAnswersNothingShowsNoDialog() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so the address points at a port nothing listens
        // on.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        install(NEWER, 1);
        // With the market unreachable, the check must end without posting any dialog, so the
        // latest dialog is null.
        assertNull(dialogAfterStart(NEWER, false, "http://localhost:" + closedPort + "/market"));
    }

    /**
     * Starts the service for pkg as the system would and returns the dialog its check posted, or
     * null if it posted none; it also sets the service field to the new instance.
     */
    private AlertDialog dialogAfterStart(String pkg, boolean forced, String marketAddr) throws Exception {
        Intent intent = new Intent(app, SoftUpdateService.class);
        intent.putExtra(SoftUpdateService.PACKAGE_NAME, pkg);
        intent.putExtra(SoftUpdateService.DOWNLOAD_APK_SAVE_DIRECTORY, tmp.getRoot().getPath() + "/apk");
        intent.putExtra(SoftUpdateService.FORCED_OPEN_DIALOG, forced);
        intent.putExtra(SoftUpdateService.MARKET_SEARCH_ADDR, marketAddr);
        intent.putExtra(SoftUpdateService.DEVICE_TYPE_NAME, "phone");
        app.startService(intent);
        // The system's part: create the started service and hand it the start.
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes start flags 0 and start id 1.
        service = Robolectric.buildService(SoftUpdateService.class, started).create().startCommand(0, 1).get();
        // The check runs on a thread of its own, which stops the service when it is done.
        stoppedBySelf(service);
        // Runs whatever the check posted to the main looper, the dialog included, before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Confirms the download and waits until its thread stops the service. */
    private static void downloadAfterClick(AlertDialog dialog, Service asked) throws Exception {
        // The shadow's flag is still true from the stop after the check; clearing it makes
        // stoppedBySelf wait for the download thread's own stop instead of returning at once.
        ReflectionHelpers.setField(shadowOf(asked), "selfStopped", false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        stoppedBySelf(asked);
    }

    /** Waits until the service's own thread has stopped it. */
    private static void stoppedBySelf(Service stopping) throws Exception {
        // Polls at most 200 times at 50 ms, about 10 s, then fails if the service has still not
        // stopped itself.
        for (int i = 0; i < 200 && !shadowOf(stopping).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(stopping).isStoppedBySelf());
    }

    private void assertInstalled(String pkg) throws Exception {
        Intent installer = null;
        // Polls for up to about 10 s, idling the main looper each round, for the installer
        // activity that the download starts.
        for (int i = 0; i < 200 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        File downloaded = new File(tmp.getRoot(), "apk/" + pkg + ".apk");
        // The installer must get a file URI for the APK saved under the
        // DOWNLOAD_APK_SAVE_DIRECTORY given in dialogAfterStart, named after the package.
        assertEquals(Uri.fromFile(downloaded), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The saved bytes are compared with NEWER's APK, the only package these tests download.
        assertArrayEquals(Files.readAllBytes(newerApk.toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's text view found by the platform's message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void install(String pkg, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        // Version 3 gives versionName "3.0", the form the dialog text quotes.
        info.versionName = version + ".0";
        // Registers the package with Robolectric's package manager, so the service finds it as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** An APK of the given package and version, packed by aapt. */
    private File apk(String pkg, int version) throws Exception {
        // Each package gets its own folder; newFolder fails if the folder exists, so apk is called
        // once per package in each test.
        File manifest = new File(tmp.newFolder(pkg), "AndroidManifest.xml");
        FileUtils.writeStringToFile(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + version + "\" android:versionName=\"" + version + ".0\" />", "UTF-8");
        File apk = new File(tmp.getRoot(), pkg + ".apk");
        // Needs aapt on the PATH and the framework resources at that path; -M names the manifest,
        // -I the framework resources and -F the output APK.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit code from aapt fails setUp before any test runs.
        assertEquals(0, aapt.waitFor());
        return apk;
    }
}
