/*
 * Writes timestamped log lines to files under the app's external "Quill" directory and uploads
 * them over Wi-Fi. write queues each line, and output drains the queue on a single-thread executor
 * that also runs init and the uploads, so file writes and uploads never overlap. Each file begins
 * with a JSON header line naming the user, the day and the business. An upload splits that header
 * off and sends it with the rest of the text as content. After each drain, an upload starts if the
 * last successful one was on an earlier day or if 10 or more files are waiting.
 */
package com.iqiyi.hcim.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class Quill {
    private static final String PREFIX = "Q";
    /**
     * The length limit handed to FileIo, 9216 bytes (1024 * 9).
     */
    private static final long MAX_LENGTH = 1024 * 9;
    private static final int MAX_FILES = 10;
    /**
     * Set while a drain task is emptying the queue, so write need not schedule another; the files
     * are written only on the executor thread.
     */
    private volatile static boolean sIsWriting;
    private static FileIo sManager;

    static final Quill INSTANCE = new Quill();

    List<File> getFileList() {
        List<File> list = null;
        try {
            list = sManager.getFileList();
        } catch (Exception ignored) {
        }
        return list;
    }

    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat EVENT_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final ConcurrentLinkedQueue<String> QUEUE = new ConcurrentLinkedQueue<String>();

    /**
     * Runs on the executor, so lines drained after this task find the FileIo in place. Lines
     * drained before it, or while the directory is unavailable, are polled and dropped.
     */
    final void init(final Context context) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File parent = context.getExternalFilesDir("Quill");
                if (parent == null) {
                    return;
                }
                if (sManager == null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    sManager = new FileIo(
                            parent.getAbsolutePath(),
                            MAX_LENGTH,
                            new FilenameFilter() {
                                @Override
                                public final boolean accept(File dir, String name) {
                                    return name.startsWith(PREFIX);
                                }
                            },
                            new FileIo.Function1<Integer, File>() {
                                @Override
                                public final File invoke(final Integer index) {
                                    final String indexName = String.format(Locale.getDefault(), "%04d", index);
                                    final SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                                    final File file = new File(parent, PREFIX + formatter.format(new Date()) + "-" + indexName);
                                    FileIo.appendText(file, headerJson(context));
                                    return file;
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Header line for a new file: u from preferences, s the current day as yyyy-MM-dd, b the
     * business and p fixed at "2", ended by a newline. A JSONException or a NullPointerException
     * yields null.
     */
    private String headerJson(Context context) {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("u", HCPrefUtils.getUid(context));
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            json.put("s", formatter.format(new Date()));
            json.put("b", HCSDK.INSTANCE.getConfig().getBusiness());
            json.put("p", "2");
            result = json.toString() + "\n";
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each line reads "pid time text", with the time as yy-MM-dd HH:mm:ss.SSS. offer on this
     * unbounded queue always succeeds, so output is asked to drain every time.
     */
    final void write(final String text) {
        int pid = android.os.Process.myPid();
        String formatTime = EVENT_FORMAT.format(new Date());
        String fullEvent = String.format("%s %s %s\n", pid, formatTime, text);
        if (QUEUE.offer(fullEvent)) {
            output();
        }
    }

    final String read(String fileName) {
        return sManager != null ? sManager.read(fileName) : null;
    }

    /**
     * Only queues the work, so calling it from the executor thread, as checkLogUpload does, runs
     * the upload after the current task instead of blocking.
     */
    final synchronized void batchUpload(final Context context) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    List<File> fileList = getFileList();
                    // Wi-Fi is checked again before each file, so losing Wi-Fi stops the batch
                    // between files.
                    if (fileList == null || fileList.isEmpty() || !HCTools.isWifiNetwork(context)) {
                        break;
                    }

                    L.d("Quill batchUpload, file count: " + fileList.size());

                    File curFile = fileList.get(0);
                    String fileName = curFile.getName();
                    long fileLen = curFile.length();
                    L.d("Quill batchUpload, current file: " + fileName + " len: " + fileLen);

                    Boolean uploadResult = null;
                    Pair<String, String> logPair = FileIo.split(curFile);
                    if (logPair != null) {
                        String uploadJson = buildUploadJson(logPair);
                        if (uploadJson != null) {
                            uploadResult = HCHttpActions.uploadLogInfo(uploadJson);
                        }
                    }

                    if (uploadResult != null && uploadResult) {
                        HCPrefUtils.setLastUploadLogTime(context, System.currentTimeMillis());
                    }

                    // A null result means no header/content pair or no request body could be
                    // built; such a file is deleted as unusable, the same as one that uploaded.
                    if (uploadResult == null || uploadResult) {
                        boolean deleted = curFile.delete();
                        L.d("Quill batchUpload, delete it: " + deleted);
                    } else {
                        // Rejected: the file stays for a later batch instead of being retried here.
                        break;
                    }

                    HCTools.sleep(3, TimeUnit.SECONDS);
                }
                L.d("Quill batchUpload, done");
            }
        });
    }

    /**
     * The header line is parsed back into JSON and the log text is added as "content"; a header
     * that is not valid JSON gives null.
     */
    private String buildUploadJson(Pair<String, String> logPair) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject(logPair.first);
            jsonObject.put("content", logPair.second);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The flag is set only inside the task, so two drains can be queued before it flips; both poll
     * the same queue on one thread, so lines are still written once and in order.
     */
    private void output() {
        if (!sIsWriting) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    while (!QUEUE.isEmpty()) {
                        sIsWriting = true;
                        String firstEvent = QUEUE.poll();
                        if (sManager != null) {
                            sManager.write(firstEvent);
                        }
                    }
                    sIsWriting = false;
                    checkLogUpload();
                }
            });
        }
    }

    private void checkLogUpload() {
        Context context = HCSDK.INSTANCE.getSDKContext();
        long lastUploadTime = HCPrefUtils.getLastUploadLogTime(context);
        if (moreThanOneDay(lastUploadTime) || moreThanMaxFiles()) {
            batchUpload(context);
        }
    }

    private boolean moreThanMaxFiles() {
        List<File> fileList = getFileList();
        return fileList != null && fileList.size() >= MAX_FILES;
    }

    /**
     * Compares calendar year and day of year, not elapsed time: a last upload at 23:50 with a
     * check at 00:10 the next day counts, but one 20 hours earlier on the same day does not.
     */
    private boolean moreThanOneDay(long timestamp) {
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(new Date(timestamp));

        Calendar curDate = Calendar.getInstance();

        int lastYear = lastDate.get(Calendar.YEAR);
        int curYear = curDate.get(Calendar.YEAR);
        int curDay = curDate.get(Calendar.DAY_OF_YEAR);
        int lastDay = lastDate.get(Calendar.DAY_OF_YEAR);

        return lastYear != curYear || curDay != lastDay;
    }
}
