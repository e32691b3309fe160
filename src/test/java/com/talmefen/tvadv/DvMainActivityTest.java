/*
 * Drives the camera screen DvMainActivity under Robolectric with native graphics. start() builds
 * the launching intent, plays the surface-created callbacks the system would send and waits for
 * the camera preview; each test then presses buttons and reads the result code, dialogs, toasts
 * and output files. AsyncTask work is routed to one background executor, and settle() drains it
 * before idling the main looper, so any step that opens, switches or records with the camera must
 * be followed by settle(). The CameraDevice shadow applies to every test and yields real JPEG
 * bytes; RecorderWithoutData is added only where a failed stop is wanted.
 */
package com.talmefen.tvadv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.talmefen.tvatv.remote.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Camera infos are registered again in setUp for each test, with the back camera at id 0 and the
 * front camera at id 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DvMainActivityTest.CameraDevice.class)
public class DvMainActivityTest {

    /** The camera device: its picture callback gets a JPEG of the set picture size (ShadowCamera hands an empty array). */
    @Implements(Camera.class)
    public static class CameraDevice extends ShadowCamera {
        /**
         * The real Camera, handed back to the picture callback as the camera that took the
         * picture.
         */
        @RealObject Camera real;

        /**
         * Calls the shutter callback and then the JPEG callback on the caller's thread, so the
         * door animation and the confirm step begin during the button click itself; the raw
         * callback is not called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            // The picture size comes from the parameters the activity set, so the decoded JPEG's
            // dimensions show which size it chose.
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compressing a real bitmap gives bytes that begin with the JPEG marker and that
            // BitmapFactory can decode, unlike ShadowCamera's empty array.
            Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** The recorder device stopped before any data came: stop() throws, as MediaRecorder documents. */
    @Implements(MediaRecorder.class)
    public static class RecorderWithoutData extends ShadowMediaRecorder {
        /**
         * stop() throws as a recorder does when no data arrived; the test then expects
         * recorder_error, no .mp4 file and an activity that stays open.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    /**
     * Holds each test's output base path; TemporaryFolder removes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A single thread runs background tasks one at a time in submission order, which settle()
     * relies on: a no-op submitted last can only finish after every earlier task.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Base path without extension; the activity adds ".jpg" or ".mp4", as the tests check.
     */
    private File output;
    /**
     * Kept so tests can drive lifecycle steps such as pause() and resume() after start().
     */
    private ActivityController<DvMainActivity> controller;

    @Before
    public void setUp() {
        // Orientation 90 is set only on the back camera; the switch test expects id 1 after one
        // press, and the recording test expects id 0 to stay the last one opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // AsyncTasks run on this executor instead of the default pool, so the test can wait for
        // them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        output = new File(tmp.getRoot(), "shot");
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts any task still running, so no worker thread outlives the test.
        background.shutdownNow();
    }

    /** Starts the screen as a caller does, plays the system's part of making the preview surface, and waits for the camera. */
    private DvMainActivity start(String action, int mode) throws Exception {
        // 700x500 bounds the picture size (640x480 is chosen), and a duration of 3 becomes a 3000
        // ms recorder limit and a progress bar max of 3.
        Intent it = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(DvMainActivity.PARA_OUTPUT, output.getPath()).putExtra(DvMainActivity.PARA_MODE, mode)
                .putExtra(DvMainActivity.PARA_WIDTH, 700).putExtra(DvMainActivity.PARA_HEIGHT, 500)
                .putExtra(DvMainActivity.PARA_DURATION, 3);
        // With no action the intent names the class directly; with an action it is resolved
        // through the package manager, and if the manifest does not declare that action ri is null
        // and the test fails.
        if (action == null) {
            it.setClass(RuntimeEnvironment.getApplication(), DvMainActivity.class);
        } else {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
            it.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        controller = Robolectric.buildActivity(DvMainActivity.class, it).setup();
        DvMainActivity a = controller.get();
        SurfaceView surface = a.findViewById(R.id.surf_preview);
        // Robolectric makes no real surface, so each registered callback is told the surface
        // exists; this is what makes the activity open the camera and start the preview.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        settle();
        assertTrue(shadowOf(a.camera).isPreviewing());
        return a;
    }

    private void settle() throws Exception {
        // Waiting on an empty task drains everything queued before it, and idling the main looper
        // then runs the results those tasks posted back.
        background.submit(new Runnable() { public void run() {} }).get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a button of the newest dialog, then idles so work its listener posted runs before the
     * test reads the result.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int image(View v) {
        // The resource id the drawable was built from tells which icon a button shows.
        return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
    }

    /** Lets the shutter doors' animations play out; true when no door is left over the preview. */
    private static boolean doorsOpen(DvMainActivity a) {
        // Advancing the main clock by one second lets the door animations end, so their final
        // visibility can be read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return a.imgDoorUp.getVisibility() == View.INVISIBLE && a.imgDoorBm.getVisibility() == View.INVISIBLE;
    }

    @Test
    public void photoComesBackAsJpegFile() throws Exception {
        DvMainActivity a = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_PHOTO);
        assertTrue(doorsOpen(a));
        a.findViewById(R.id.bt_start).performClick();
        // the shutter closes the doors over the preview and opens them again
        assertEquals(View.VISIBLE, a.imgDoorBm.getVisibility());
        // The doors open again after the picture; the confirm dialog is answered next.
        assertTrue(doorsOpen(a));
        // Accepting the shot sets RESULT_OK with the .jpg file URI and finishes the screen.
        answer(AlertDialog.BUTTON_POSITIVE);

        File jpg = new File(output.getPath() + ".jpg");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Uri.fromFile(jpg), shadowOf(a).getResultIntent().getData());
        assertTrue(a.isFinishing());
        byte[] data = Files.readAllBytes(jpg.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, showing the bytes from the camera were
        // written unchanged as a JPEG.
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
        // 640x480 is the largest picture size within 700x500; the photo is its square
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(480, bm.getWidth());
        assertEquals(480, bm.getHeight());
    }

    @Test
    public void cancelAndRefusedShotReturnCanceled() throws Exception {
        DvMainActivity a = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_PHOTO);
        // Cancel finishes with RESULT_CANCELED before any picture is taken.
        a.findViewById(R.id.bt_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        DvMainActivity b = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_PHOTO);
        b.findViewById(R.id.bt_start).performClick();
        // Refusing the shot in the confirm dialog also cancels and finishes, rather than going
        // back to the preview.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    private MediaRecorder record(DvMainActivity a) throws Exception {
        // In video mode the start button begins recording; its setup runs in the background, hence
        // settle().
        a.findViewById(R.id.bt_start).performClick();
        settle();
        ProgressBar pb = a.findViewById(R.id.pb_record_time);
        // The bar may appear only after later posted work, so this polls up to 100 times at 20 ms
        // (about 2 s), idling the main looper each time.
        for (int i = 0; i < 100 && pb.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertEquals(3, pb.getMax());
        // The recorder is a private field, read by reflection so the test can reach its shadow.
        return ReflectionHelpers.getField(a, "recorder");
    }

    @Test
    public void videoRecordedUpToItsDurationAndReturned() throws Exception {
        DvMainActivity a = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_VIDEO);
        MediaRecorder recorder = record(a);
        File mp4 = new File(output.getPath() + ".mp4");
        assertEquals(mp4.getPath(), shadowOf(recorder).getOutputPath());
        // The 3-second duration extra times 1000 gives the 3000 ms limit.
        assertEquals(3000, shadowOf(recorder).getMaxDuration());

        // the recorder reports that the longest time is reached
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        // Idles so the toast posted from the info listener is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.recording_max_time), ShadowToast.getTextOfLatestToast());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Uri.fromFile(mp4), shadowOf(a).getResultIntent().getData());
        assertTrue(mp4.exists());
    }

    @Test
    @Config(shadows = RecorderWithoutData.class)
    public void videoStoppedBeforeAnyDataIsDroppedWithAnError() throws Exception {
        DvMainActivity a = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_VIDEO);
        record(a);
        // A second press of start stops recording; with RecorderWithoutData that stop throws.
        a.findViewById(R.id.bt_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.recorder_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(output.getPath() + ".mp4").exists());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cameraIsFreedWhilePausedAndOpenedOnResume() throws Exception {
        DvMainActivity a = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_PHOTO);
        Camera first = a.camera;
        // Pausing must release the camera; resuming opens a new one in the background, hence
        // settle() before the preview check.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        settle();
        assertTrue(shadowOf(a.camera).isPreviewing());
    }

    @Test
    public void modeAndCameraStayWhileRecording() throws Exception {
        DvMainActivity a = start(DvMainActivity.ACT_TAKE_PHOTO_VIDEO, DvMainActivity.MODE_TAKE_VIDEO);
        record(a);
        // While recording, a mode change is refused with a toast and the start button keeps its
        // video icon.
        a.findViewById(R.id.bt_change_mode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.cannot_photo_camera_recording_video), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.dv_sel_take_video, image(a.findViewById(R.id.bt_start)));

        // A camera switch is refused as well, so id 0 stays the last camera opened.
        a.findViewById(R.id.bt_switch_camera).performClick();
        settle();
        assertEquals(a.getString(R.string.cannot_change_camera_recording_video), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Pressing start ends the recording and brings up the confirm dialog; accepting it returns
        // RESULT_OK.
        a.findViewById(R.id.bt_start).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void controlsAndOutputView() throws Exception {
        // A null action starts the screen by class, which changes how a finished photo is handled
        // at the end of this test.
        DvMainActivity a = start(null, DvMainActivity.MODE_TAKE_PHOTO);
        View grid = a.findViewById(R.id.my_mask);
        // The grid button toggles the mask between VISIBLE and INVISIBLE.
        a.findViewById(R.id.bt_show_grid).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        a.findViewById(R.id.bt_show_grid).performClick();
        assertEquals(View.INVISIBLE, grid.getVisibility());

        View flash = a.findViewById(R.id.bt_flash_off);
        // Each press moves the flash to its next mode, and the camera parameter and the icon
        // change together.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, a.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, image(flash));
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, a.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, image(flash));

        View mode = a.findViewById(R.id.bt_change_mode);
        // Each press toggles photo and video mode; both the start icon and the mode icon change.
        mode.performClick();
        assertEquals(R.drawable.dv_sel_take_video, image(a.findViewById(R.id.bt_start)));
        assertEquals(R.drawable.bt_change_photo, image(mode));
        mode.performClick();
        assertEquals(R.drawable.dv_sel_take_photo, image(a.findViewById(R.id.bt_start)));

        // Switching opens camera id 1 in the background; settle() then lets its preview start.
        a.findViewById(R.id.bt_switch_camera).performClick();
        settle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(a.camera).isPreviewing());

        // started without the PICK action, the screen keeps the photo and opens it on request
        View open = a.findViewById(R.id.bt_out_preview);
        // Opening the output is disabled until a photo has been saved.
        assertFalse(open.isEnabled());
        // Without the pick action the photo is saved directly with a take_photo_finish toast, with
        // no confirm dialog and without finishing.
        a.findViewById(R.id.bt_start).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.take_photo_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        open.performClick();
        // The view intent carries the .jpg file URI, and it resolves to PhotoPreviewActivity, so
        // the manifest declares that activity as a viewer for it.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(output.getPath() + ".jpg")), view.getData());
        ResolveInfo viewer = a.getPackageManager().resolveActivity(view, 0);
        assertEquals(PhotoPreviewActivity.class.getName(), viewer.activityInfo.name);
    }
}
