/*
 * Supplies the directory, file naming and header that the SDKFileWriter base needs, so text is
 * appended to files named test_log_ followed by a number. init points the directory at a per-uid
 * folder inside the TEST_LOG external app folder. getLastFile finds the highest-numbered file,
 * getValidFile keeps using it until it reaches MAX_FILE_LENGTH, and getNewFileName continues the
 * numbering. Each new file starts with a header holding the unique id, client version and uid.
 */
package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用于记录 IM 运行 Log
 */
public class TestLogManager extends SDKFileWriter {

    private static final String FILENAME_PREFIX = "test_log_";
    /**
     * 3145728 bytes is 3 × 1024 × 1024, the size at which a file counts as full.
     */
    private static final long MAX_FILE_LENGTH = 3145728;
    private static final boolean TOGGLE = false;

    /**
     * getDirectory returns null on this instance until init has set mDirectory.
     */
    private static TestLogManager instance = new TestLogManager();

    private SimpleDateFormat formatter = new SimpleDateFormat("MM-DD HH:mm:ss", Locale.getDefault());
    private File mDirectory;

    public static TestLogManager getInstance() {
        return instance;
    }

    public void init(long uid) {
        try {
            File folder = HCSDK.getInstance().getSDKContext().getExternalFilesDir("TEST_LOG");
            // The subfolder name is the uppercased result of EncoderUtils.encodeMD5 on the decimal
            // uid, so each uid gets its own folder.
            String path = EncoderUtils.encodeMD5(String.valueOf(uid)).toUpperCase();
            mDirectory = new File(folder, path);

            L.d("TestLogManager Init: " + mDirectory.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected File getDirectory() {
        return mDirectory;
    }

    private File getLastFile() {
        long max = -1;
        String[] fileNames = getDirectory().list();
        if (fileNames != null) {
            for (String name : fileNames) {
                // Every entry is assumed to start with the prefix; the remainder is parsed as the
                // file number, and a name shorter than the prefix would make substring throw.
                String number = name.substring(FILENAME_PREFIX.length(), name.length());
                long val = NumUtils.parseLong(number);
                if (val > max) {
                    max = val;
                }
            }
        }
        // With no entries max stays -1, and a name ending in -1 is returned for a file that need
        // not exist.
        return new File(getDirectory(), FILENAME_PREFIX + max);
    }

    @Override
    protected String getNewFileName() {
        long max = 0;
        File file = getLastFile();
        if (file != null) {
            String fileName = file.getName();
            String number = fileName.substring(FILENAME_PREFIX.length(), fileName.length());
            // Example: when the last file is test_log_4, the number 4 is read back and the new
            // name is test_log_5.
            max = NumUtils.parseLong(number);
            max++;
        }
        return FILENAME_PREFIX + max;
    }

    @Override
    protected File getValidFile() {
        File file = getLastFile();
        // A null result makes the base class start a new file; below 3 MiB the last file keeps
        // receiving appends.
        if (file == null || file.length() >= MAX_FILE_LENGTH) {
            file = null;
        } else {
            L.d("[TEST-LOG] Get valid log file size: " + file.length() + " path: "
                    + file.getAbsolutePath());
        }
        return file;
    }

    @Override
    protected void onNewFileCreated(File file) {
        StringBuilder buff = new StringBuilder();
        String uniqueId = HCSDK.getInstance().getConfig().getUniqueId();
        String cVersion = HCSDK.getInstance().getConfig().getClientVersion();
        String uid = HCPrefUtils.getUid(HCSDK.getInstance().getSDKContext());

        buff.append("getUniqueId:").append(uniqueId).append("\n");
        buff.append("getClientVersion:").append(cVersion).append("\n");
        buff.append("getUid:").append(uid).append("\n\n");

        FileWriter writer = null;
        try {
            // FileWriter without append mode creates or truncates the file, so the header comes
            // before anything storeMessage appends.
            writer = new FileWriter(file);
            writer.append(buff.toString());
            writer.flush();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } finally {
            CodeUtils.closeStream(writer);
        }
    }


    public void addTestLog(String msg) {
        // Only forwards to L.d; this method does not call storeMessage, so the message is not
        // written to the log files.
        L.d(msg);
    }

}
