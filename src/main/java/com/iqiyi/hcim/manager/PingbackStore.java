/*
 * Keeps pingback JSON that could not be uploaded in files under the app's external files
 * directory, then sends those files later in batches. init builds a FileIo whose new files are
 * named PB plus a timestamp and a four-digit index and begin with "[". write appends each record
 * followed by a comma, so a file grows into an unclosed JSON array. batchUpload runs on its own
 * single thread, closes each file's array and uploads it as one request.
 */
package com.iqiyi.hcim.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class PingbackStore {
    /**
     * The length limit handed to FileIo, 10240 bytes (1024 * 10).
     */
    private static final long MAX_LENGTH = 1024 * 10; // 10K
    private static final String PREFIX = "PB";
    private static FileIo sManager;
    private static ConnectivityManager sConnManager;

    @SuppressLint("ConstantLocale")
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static final PingbackStore INSTANCE = new PingbackStore();

    /**
     * If init never created the FileIo, the call on null throws, the exception is swallowed and
     * null is returned, which ends batchUpload.
     */
    private List<File> getFileList() {
        List<File> list = null;
        try {
            list = sManager.getFileList();
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * The connectivity manager is stored on every call. The FileIo is built only once, and only
     * when the external directory is available; without it, write does nothing and read returns
     * null.
     */
    public final void init(Context context) {
        sConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        File parent = context.getExternalFilesDir("KeplerPingback");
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
                            final File file = new File(parent, PREFIX + FORMAT.format(new Date()) + "-" + indexName);
                            FileIo.appendText(file, "[");
                            return file;
                        }
                    }
            );
        }
    }

    public final void write(String fullEvent) {
        if (sManager != null) {
            sManager.write("\n" + fullEvent + ",\n");
        }
    }

    public final String read(String fileName) {
        return sManager != null ? sManager.read(fileName) : null;
    }

    public final void batchUpload() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Loops while HCTools.getNetworkStatus reports 0, taking the first listed file on
                // each pass and pausing 3 seconds between passes.
                while (HCTools.getNetworkStatus(sConnManager) == 0) {
                    List<File> fileList = getFileList();
                    if (fileList == null || fileList.isEmpty()) {
                        break;
                    }

                    L.d("PingbackStore batchUpload, file count: " + fileList.size());

                    File curFile = fileList.get(0);
                    L.d("PingbackStore batchUpload, current file: " + curFile);

                    String content = FileIo.readText(curFile);
                    JSONArray jsonArray = buildJsonArray(content);
                    // Empty or unparsable files are deleted without being uploaded; a file whose
                    // upload fails stays and can be picked again on a later pass.
                    if (jsonArray == null) {
                        curFile.delete();
                    } else {
                        boolean success = HCHttpActions.uploadPingback(jsonArray);
                        if (success) {
                            boolean deleted = curFile.delete();
                            L.d("PingbackStore batchUpload, delete it: " + deleted);
                        }
                    }

                    HCTools.sleep(3, TimeUnit.SECONDS);
                }
                L.d("PingbackStore batchUpload, done");
            }
        });
    }

    private JSONArray buildJsonArray(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                // Drops the last character of the content and appends "]" to close the array
                // opened by the file's "[" header.
                String json = content.substring(0, content.length() - 1) + "]";
                return new JSONArray(json);
            }
        } catch (Exception e) {
            L.e(e);
        }

        return null;
    }
}
