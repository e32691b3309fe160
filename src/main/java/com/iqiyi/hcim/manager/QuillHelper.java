/*
 * Gates each Quill call behind isPermit, so logging, reading, listing and uploading happen only
 * for the hotchat domain or a demo environment. Otherwise read gives "", fileList gives an empty
 * list and the other calls do nothing, though write still echoes the text to L.d.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuillHelper {
    public static void init(Context context) {
        try {
            if (isPermit()) {
                Quill.INSTANCE.init(context);
            }
        } catch (Exception e) {
            L.e("QuillHelper init", e);
        }
    }
    public static void write(String text) {
        L.d("Q> " + text);
        if (isPermit()) {
            Quill.INSTANCE.write(text);
        }
    }
    public static String read(String fileName) {
        return isPermit() ? Quill.INSTANCE.read(fileName) : "";
    }
    public static List<File> fileList() {
        return isPermit() ? Quill.INSTANCE.getFileList() : new ArrayList<File>();
    }

    public static void batchUpload(Context context) {
        if (isPermit()) {
            Quill.INSTANCE.batchUpload(context);
        }
    }

    /**
     * Any exception during the check is swallowed and counts as not permitted.
     */
    private static boolean isPermit() {
        boolean permit = false;
        try {
            permit = DomainManager.getInstance().isHotchat() || EnvironmentHelper.isDemo(HCSDK.INSTANCE.getSDKContext());
        } catch (Exception ignored) {
        }
        return permit;
    }
}
