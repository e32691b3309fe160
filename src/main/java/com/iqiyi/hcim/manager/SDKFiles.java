/*
 * Holds one process-wide root folder for the SDK's files and builds File objects for named
 * subfolders under it. init checks external storage with checkSdCard, then makeFilesDir sets
 * rootDir under the external or internal app files directory and creates the folders in DIR_ARRAY.
 * The getters afterwards only join rootDir with a folder and a file name. None of them creates
 * anything on disk, so they rely on init having run first.
 */
package com.iqiyi.hcim.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.L;

import java.io.File;

/**
 * SDK 对外文件管理类
 */
public class SDKFiles {

    /**
     * 图片文件夹名
     */
    public static final String DIR_IMAGE = "image";

    /**
     * DIR_GIF is not listed in DIR_ARRAY, so init does not create this folder.
     */
    public static final String DIR_GIF = "gif";

    /**
     * 用户头像文件目录名称，他是在图片文件夹下面
     */
    public static final String DIR_AVATAR = DIR_IMAGE + File.separator + "avatar";
    /**
     * 更新文件夹名
     */
    public static final String DIR_UPDATE = "update";
    /**
     * 语音文件夹名
     */
    public static final String DIR_AUDIO = "audio";
    /**
     * 崩溃日志文件夹名
     */
    public static final String DIR_CRASH = "crash";
    /**
     * 日志文件夹名
     */
    public static final String DIR_LOG = "log";
    /**
     * 数据文件夹名
     */
    public static final String DIR_DATA = "data";

    public static final String DIR_VIDEO = "video";

    /**
     * Folders init creates under rootDir; DIR_AVATAR is the nested path image/avatar, and mkdirs
     * also creates its parent if needed.
     */
    private static final String[] DIR_ARRAY = new String[] {
            DIR_IMAGE, DIR_UPDATE, DIR_AUDIO, DIR_CRASH, DIR_LOG, DIR_DATA, SDKFiles.DIR_AVATAR,
            DIR_VIDEO
    };

    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static SDKFiles instance = new SDKFiles();

    /**
     * rootDir stays null until makeFilesDir runs; string concatenation would then start every path
     * with the text null.
     */
    private String rootDir;

    public static SDKFiles getInstance() {
        return instance;
    }

    /**
     * The directories go under the external files directory when checkSdCard returns an empty
     * reason and that directory is there; otherwise under the internal files directory.
     */
    public static void init(Context context, String filesDir) {
        try {
            String unusableReason = instance.checkSdCard();

            // An empty reason means external storage is usable; an exception from either step is
            // logged and leaves rootDir unchanged.
            instance.makeFilesDir(context, filesDir, TextUtils.isEmpty(unusableReason));
        } catch (Exception e) {
            L.e("SDKFiles init, error: " + e.getMessage());
        }
    }

    /**
     * 获取对外文件夹
     *
     * @param dir 文件夹名字
     * @return SDK对外文件夹
     */
    public File getPublicDirectory(String dir) {
        // Plain string joining, so a dir such as image/avatar works as a nested path.
        return new File(rootDir + File.separator + dir);
    }

    /**
     * 获取对外图片文件夹
     *
     * @return 对外图片文件夹
     */
    public File getPublicImageDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_IMAGE);
    }

    /**
     * 获取对外更新文件夹
     *
     * @return 对外更新文件夹
     */
    public File getPublicUpdateDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_UPDATE);
    }

    /**
     * 获取对外语音文件夹
     *
     * @return 对外语音文件夹
     */
    public File getPublicAudioDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_AUDIO);
    }

    /**
     * 获取对外视频文件夹
     *
     * @return 对外视屏文件夹
     */
    public File getPublicVideoDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_VIDEO);
    }

    /**
     * 获取对外数据文件夹
     *
     * @return 对外数据文件夹
     */
    public File getPublicDataDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_DATA);
    }

    /**
     * 获取对外崩溃文件夹
     *
     * @return 对外崩溃日志文件夹
     */
    public File getPublicCrashDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_CRASH);
    }

    /**
     * 获取对外日志文件夹
     *
     * @return 对外日志文件夹
     */
    public File getPublicLogDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_LOG);
    }

    /**
     * 获取对外头像文件夹
     *
     * @return 对外头像文件夹
     */
    public File getPublicAvatarDirectory() {
        return new File(rootDir + File.separator + SDKFiles.DIR_AVATAR);
    }

    /**
     * 在对外文件夹内获取给定的文件
     *
     * @param dir  dir of the file
     * @param name name of the file
     * @return file with given name
     */
    public File getFile(String dir, String name) {
        // Neither dir nor name is checked, and the parent folder is not created.
        return new File(rootDir + File.separator + dir + File.separator + name);
    }

    /**
     * 获取对外图片文件夹内给定的图片文件
     *
     * @param name 文件名称
     * @return 文件
     */
    public File getImageFile(String name) {
        // Same folder as getPublicImageDirectory, with the name appended as a child.
        return new File(getPublicImageDirectory(), name);
    }

    /**
     * 获取对外头像文件夹内给定的头像文件
     *
     * @param name 文件名称
     * @return 头像文件
     */
    public File getAvatarFile(String name) {
        return new File(getPublicAvatarDirectory(), name);
    }

    /**
     * 获取对外崩溃文件夹内给定的崩溃文件
     *
     * @param name 文件名称
     * @return 崩溃文件
     */
    public File getCrashFile(String name) {
        return new File(getPublicCrashDirectory(), name);
    }

    /**
     * 获取对外日志文件夹内给定的日志文件
     *
     * @param name 文件名称
     * @return 日志文件
     */
    public File getLogFile(String name) {
        return new File(getPublicLogDirectory(), name);
    }

    /**
     * 获取对外数据文件夹内给定的数据文件
     *
     * @param name 文件名称
     * @return 数据文件
     */
    public File getDataFile(String name) {
        return new File(getPublicDataDirectory(), name);
    }

    /**
     * 获取对外语音文件夹内给定的文件
     *
     * @param name 文件名称
     * @return 语音文件
     */
    public File getAudioFile(String name) {
        return new File(getPublicAudioDirectory(), name);
    }

    /**
     * 获取对外视屏文件夹内给定的文件
     *
     * @param name 文件名称
     * @return 视屏文件
     */
    public File getVideoFile(String name) {
        return new File(getPublicVideoDirectory(), name);
    }

    /**
     * 获取对外更新文件夹内给定的文件
     *
     * @param name 文件名称
     * @return 更新文件
     */
    public File getUpdateFile(String name) {
        return new File(getPublicUpdateDirectory(), name);
    }

    /**
     * String form of getPublicDirectory, built by the same joining rule.
     */
    public String getPublicDirectoryPath(String dir) {
        return rootDir + File.separator + dir;
    }

    private void makeFilesDir(Context context, String filesDirName, boolean external) {
        // 得到对外文件目录
        File extFileDir = external ? context.getExternalFilesDir(null) : null;
        // getExternalFilesDir can return null when shared storage is unavailable, so the internal
        // files directory is the fallback even when external was requested.
        if (extFileDir == null) {
            extFileDir = context.getFilesDir();
        }

        // 得到根文件夹名称，如果没有指定则使用默认的
        String dirName = TextUtils.isEmpty(filesDirName) ?
                "hermes" : filesDirName;
        // 创建根目录
        File rootFileDir = new File(extFileDir, dirName);
        // Every getter joins onto this absolute path; an empty filesDirName gives a root folder
        // named hermes.
        rootDir = rootFileDir.getAbsolutePath();

        // 创建下面的文件夹
        for (String dir : DIR_ARRAY) {
            File publicDir = new File(rootDir, dir);
            // exists is checked first because mkdirs returns false for a folder that is already
            // there; a failure is only logged and the loop continues.
            boolean makeDir = publicDir.exists() || publicDir.mkdirs();
            if (!makeDir) {
                L.e("SDKFiles makeFilesDir, make dirs failed.");
            }
        }
    }

    /**
     * 检查是否有 SD 卡，SD 卡是否有足够的空间 >=100M
     *
     * @return 无法使用的原因，如果为空则可以使用。
     */
    @SuppressLint("NewApi")
    private String checkSdCard() {
        // Only a mounted card is measured; a removed card gives a reason, and any other state,
        // such as unmounted, falls through to the empty reason and counts as usable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mSDFile = Environment.getExternalStorageDirectory();
            if (mSDFile.exists()) {
                try {
                    StatFs mstatfs = new StatFs(mSDFile.getPath());
                    long blockSize;
                    // The long getters are available from API level 18; older releases use the int
                    // versions.
                    if (Build.VERSION.SDK_INT < 18) {
                        blockSize = mstatfs.getBlockSize();
                    } else {
                        blockSize = mstatfs.getBlockSizeLong();
                    }
                    long availableBlocks;
                    if (Build.VERSION.SDK_INT < 18) {
                        availableBlocks = mstatfs.getAvailableBlocks();
                    } else {
                        availableBlocks = mstatfs.getAvailableBlocksLong();
                    }
                    // Bytes are turned into megabytes: 4096-byte blocks with 51200 available give
                    // 209715200 bytes, 200 MB, which passes; 12800 blocks give 50 MB and fail the
                    // check below.
                    long free_size = blockSize * availableBlocks / 1024 / 1024;
                    L.d("SDKFiles checkSdCard, free size：" + free_size);
                    if (free_size < 100) {
                        return "free size < 100";
                    }
                } catch (Exception e) {
                    // A StatFs failure is only printed, so the card is then treated as usable.
                    e.printStackTrace();
                }
            }
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            return "There is no sd card.";
        }

        return "";
    }
}
