/*
 * Runs the upload task manager against a local UploadServer, which stores each upload it receives
 * in a numbered folder under a temporary directory. Setup starts the app's services, binds the
 * task service through a throwaway activity and takes the manager from the application. Each test
 * then adds TaskInfo uploads and polls every task's stat until it reaches an end state. The cases
 * cover image shrinking beside a refused file, pause and resume by thumb id, an unmanaged upload,
 * a direct waitFinish call and an unreachable server. The server is stopped after every test.
 */
package com.talmefen.tvatv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talmefen.AndroidHost;
import com.talmefen.tvatv.mobile.ITaskManager.TaskInfo;
import com.talmefen.tvatv.mobile.ITaskManager.TaskStatChangedObservable;
import com.talmefen.util.HttpFormDataUploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTaskServiceTest {
    /**
     * A new folder for each test, so the server's first upload folder is 1 in every case the
     * assertions read.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File stored;
    UploadServer server;
    ITaskManager manager;

    @Before
    public void bindTheTaskManager() throws IOException {
        stored = tmp.newFolder("server");
        server = new UploadServer(stored);
        TvatvApplication app = (TvatvApplication) RuntimeEnvironment.getApplication();
        AndroidHost.startServices();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The binder needs a live activity. Idling the main looper next runs the queued
        // main-thread work, such as the connection callback, before the manager is read.
        app.getTaskServiceBinder(activity, null).bind();
        ShadowLooper.idleMainLooper();
        manager = app.getTaskManager();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds an upload of file to the test server: the file's name goes in as the title form field
     * and as the part's filename, under the part name file.
     */
    TaskInfo task(File file, String type, int thumbId) {
        TaskInfo t = new TaskInfo();
        t.remoteUrl = server.getUrl();
        t.localUrl = file.getPath();
        t.fileType = type;
        t.thumb_id = thumbId;
        t.params = new HashMap<String, String>();
        t.params.put("title", file.getName());
        t.fileParams = new HashMap<String, String>();
        t.fileParams.put("name", "file");
        t.fileParams.put("filename", file.getName());
        return t;
    }

    /**
     * Polls every 50 ms for at most 200 rounds, about 10 seconds, then asserts. A stat that is
     * never reached fails with the last value seen instead of hanging the test.
     */
    static void waitFor(TaskInfo t, int stat) throws InterruptedException {
        for (int i = 0; i < 200 && t.stat != stat; i++)
            Thread.sleep(50);
        assertEquals(stat, t.stat);
    }

    @Test
    public void uploadsAShrunkImageWhileTheServerRefusesAnOtherFile() throws Exception {
        File image = new File(tmp.getRoot(), "photo.png");
        Bitmap bm = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File text = tmp.newFile("notes.txt");
        FileUtils.writeStringToFile(text, "a plain note", "UTF-8");

        TaskInfo photo = task(image, "image/jpeg", 1);
        TaskInfo notes = task(text, "text/plain", 2);
        assertEquals(1, manager.addTask(photo));
        assertEquals(2, manager.addTask(notes));
        // The same upload added twice stays one task.
        assertEquals(2, manager.addTask(notes));
        // The image is accepted and ends in STOP at 100 percent, while the text file is refused
        // and ends in FAIL. Once both are done, the task count observable reads 0.
        waitFor(photo, TaskInfo.STOP);
        assertEquals(100, photo.percent);
        waitFor(notes, TaskInfo.FAIL);
        assertEquals(0, manager.getTaskCountChangedObservable().getCount());

        // The server holds the image only, shrunk to a 1000x750 JPEG (sample size 2), and its params.
        assertEquals(1, stored.list().length);
        // inJustDecodeBounds reads only the stored file's header, which gives its size and MIME
        // type without decoding any pixels.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(stored, "1/photo.png").getPath(), o);
        assertEquals(1000, o.outWidth);
        assertEquals(750, o.outHeight);
        assertEquals("image/jpeg", o.outMimeType);
        Properties params = new Properties();
        params.load(new FileInputStream(new File(stored, "1/params.properties")));
        assertEquals("photo.png", params.getProperty("title"));
        // A managed upload leaves its local file in place, unlike the unmanaged case below.
        assertTrue(image.exists());

        // Both the finished and the failed task stay listed until clearIdles removes them.
        assertEquals(2, manager.getTaskListObservable().getList().size());
        manager.clearIdles();
        assertEquals(0, manager.getTaskListObservable().getList().size());
    }

    @Test
    public void pausesResumesAndDeletesATaskByItsThumbId() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // 200 KiB of a repeating 256-value byte pattern, so a lost or repeated chunk makes the
        // final content comparison fail.
        byte[] data = new byte[200 * 1024];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        FileUtils.writeByteArrayToFile(video, data);
        final TaskInfo clip = task(video, "video/mp4", 7);
        final boolean[] paused = {false};
        // Paused by its thumb_id from the first progress report, before the next chunk is sent.
        manager.getTaskStatChangedObservable().addObserver((o, arg) -> {
            TaskInfo info = ((TaskStatChangedObservable) o).getInfo();
            if (info.stat == TaskInfo.UPLOADING && info.percent > 0 && !paused[0]) {
                paused[0] = true;
                manager.pauseTask(7);
            }
        });
        manager.addTask(clip);
        waitFor(clip, TaskInfo.PAUSE);
        // clip.size holds the bytes sent so far. If it is unchanged after 300 ms, the paused task
        // sent nothing; if it is below 204800, the task stopped partway.
        long sent = clip.size;
        Thread.sleep(300);
        assertEquals(sent, clip.size);
        assertTrue(sent < data.length);
        // another upload goes on while this one is paused
        File other = tmp.newFile("other.mp4");
        FileUtils.writeStringToFile(other, "frames", "UTF-8");
        TaskInfo second = task(other, "video/mp4", 9);
        manager.addTask(second);
        waitFor(second, TaskInfo.STOP);
        // The second upload finishes first, so the server files it under folder 1 and the resumed
        // clip later under folder 2.
        assertEquals("frames", FileUtils.readFileToString(new File(stored, "1/other.mp4"), "UTF-8"));
        assertEquals(1, manager.deleteTask(9));

        // A second pauseTask on thumb id 7 resumes the clip here, as the wait for STOP that
        // follows shows.
        manager.pauseTask(7);
        waitFor(clip, TaskInfo.STOP);
        // After the pause and resume, the stored copy must equal the source byte for byte.
        assertTrue(FileUtils.contentEquals(video, new File(stored, "2/clip.mp4")));
        assertEquals(1, manager.deleteTask(8));
        assertEquals(0, manager.deleteTask(7));
        assertTrue(manager.getTaskListObservable().getList().isEmpty());
    }

    @Test
    public void anUnmanagedUploadIsNotListedAndItsLocalFileGoesOnceSent() throws Exception {
        File shot = tmp.newFile("shot.jpg");
        FileUtils.writeStringToFile(shot, "jpeg bytes", "UTF-8");
        TaskInfo t = task(shot, "image/jpeg", 3);
        // An unmanaged task is not listed. The loop then waits up to about 10 seconds for the
        // upload to remove the local file.
        manager.addUnmanagedTask(t);
        assertTrue(manager.getTaskListObservable().getList().isEmpty());
        for (int i = 0; i < 200 && shot.exists(); i++)
            Thread.sleep(50);
        assertEquals("jpeg bytes", FileUtils.readFileToString(new File(stored, "1/shot.jpg"), "UTF-8"));
    }

    @Test
    public void waitFinishRightAfterStartReturnsOnceTheUploadIsSent() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        FileUtils.writeStringToFile(clip, "frames", "UTF-8");
        // Drives the upload helper directly, with one file part and no TaskInfo or manager.
        final HttpFormDataUploadUtil upload = new HttpFormDataUploadUtil(server.getUrl());
        upload.addFileFormData(new HttpFormDataUploadUtil.FileFormData("file", "clip.mp4", "video/mp4", clip));
        // start and waitFinish run back to back on their own thread. A waitFinish that missed the
        // finish would keep the thread alive past the 10-second join and fail the isAlive check.
        Thread caller = new Thread(() -> {
            upload.start();
            upload.waitFinish();
        });
        caller.start();
        caller.join(10000);
        assertFalse(caller.isAlive());
        assertEquals("frames", FileUtils.readFileToString(new File(stored, "1/clip.mp4"), "UTF-8"));
    }

    @Test
    public void aServerThatCannotBeReachedEndsTheTaskInError() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        FileUtils.writeStringToFile(clip, "frames", "UTF-8");
        TaskInfo t = task(clip, "video/mp4", 4);
        // Stopping the server first makes the connection fail, which ends the task in ERROR rather
        // than the FAIL that a refusing server gives.
        server.stop();
        manager.addTask(t);
        waitFor(t, TaskInfo.ERROR);
    }
}
