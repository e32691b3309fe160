/*
 * Writes text to a series of size-capped files in one directory and reads them back. write appends
 * to the file chosen by getCurrentFile. That is the cached file; otherwise the last entry
 * listFiles returns through the filter; otherwise the file the newFile callback gives for index 1.
 * Once a file reaches mMaxLen, the callback is asked for the next index, parsed from the text
 * after the last '-' in the name. Static helpers read a whole file, split off its first line as a
 * header, or append text.
 */
package com.iqiyi.hcim.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class FileIo {
    private final String mParent;

    private final long mMaxLen;

    private final FilenameFilter mFileFilter;

    /**
     * Maps a log index to its File; the file need not exist yet, because appendText's FileWriter
     * creates it on the first write.
     */
    private final Function1<Integer, File> mNewFile;

    FileIo(String parent, long maxLen, FilenameFilter fileFilter,
           Function1<Integer, File> newFile) {
        mParent = parent;
        mMaxLen = maxLen;
        mFileFilter = fileFilter;
        mNewFile = newFile;
    }

    /**
     * Last file written to, read and replaced only inside synchronized methods.
     */
    private File mCurrentFile;

    static Pair<String, String> split(File file) {
        StringBuilder builder = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fileReader = null;
            BufferedReader buffReader = null;
            try {
                fileReader = new FileReader(file);
                buffReader = new BufferedReader(fileReader);

                // Null here covers an empty file; a missing or unreadable file also ends in null.
                // Otherwise the first line is the header and each remaining line gets a newline.
                // Example: lines h, a, b give header h and body a, newline, b, newline.
                String header = buffReader.readLine();
                if (header == null) {
                    return null;
                }
                String line;
                while ((line = buffReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                return Pair.create(header, builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(buffReader);
                CodeUtils.closeStream(fileReader);
            }
        }
        return null;
    }

    /**
     * Every line gets a newline appended, so a file without a final newline reads back with one. A
     * missing file gives an empty string, and a read error gives whatever was read before it.
     */
    static String readText(File file) {
        StringBuilder builder = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fileReader = null;
            BufferedReader buffReader = null;
            try {
                fileReader = new FileReader(file);
                buffReader = new BufferedReader(fileReader);
                String line;
                while ((line = buffReader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(buffReader);
                CodeUtils.closeStream(fileReader);
            }
        }
        return builder.toString();
    }

    static void appendText(File file, String text) {
        if (file != null) {
            FileWriter writer = null;
            BufferedWriter buffWriter = null;
            try {
                // Append mode keeps earlier text; the flush pushes buffered text out before the
                // finally block closes the streams.
                writer = new FileWriter(file, true);
                buffWriter = new BufferedWriter(writer);
                buffWriter.append(text);
                buffWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(writer);
                CodeUtils.closeStream(buffWriter);
            }
        }
    }

    final synchronized List<File> getFileList() {
        File[] listFiles = new File(mParent).listFiles(mFileFilter);
        // listFiles returns null when the parent is not a directory or an I/O error occurs, and
        // that case is raised here as a NullPointerException. The returned list is fixed-size.
        if (listFiles == null) {
            throw new NullPointerException("listFiles == null, mParent: " + mParent);
        }
        return Arrays.asList(listFiles);
    }

    private synchronized File getCurrentFile() {
        File file = mCurrentFile;
        // The cache is dropped if its file was deleted, so writing resumes in the last listed file
        // rather than recreating the removed one.
        if (file == null || !file.exists()) {
            File[] files = new File(mParent).listFiles(mFileFilter);
            if (files == null || files.length == 0) {
                file = mNewFile.invoke(1);
            } else {
                file = files[files.length - 1];
            }
        }
        long fileSize = file.length();
        // File.length is 0 for a file not yet created, so a fresh file from the callback is kept.
        // Example: app-3 at or above mMaxLen rolls over to newFile(4). A name whose last '-' part
        // is not a number gives index 0, and so newFile(1).
        if (fileSize >= mMaxLen) {
            file = mNewFile.invoke(logIndex(file) + 1);
        }
        mCurrentFile = file;
        return mCurrentFile;
    }

    synchronized final void write(String log) {
        // Null or empty text is dropped without choosing or creating a file.
        if (!TextUtils.isEmpty(log)) {
            appendText(getCurrentFile(), log);
        }
    }

    /**
     * The filename is resolved under mParent; an empty name or a missing file returns null.
     */
    final String read(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(mParent, filename);
            if (file.exists()) {
                return readText(file);
            }
        }
        return null;
    }

    private int logIndex(File file) {
        // A name without '-' is parsed whole; anything non-numeric logs the error and counts as
        // index 0.
        List<String> array = Arrays.asList(file.getName().split("-"));

        String index = array.get(array.size() - 1);
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            L.e(e);
        }
        return 0;
    }

    final String getParent() {
        return mParent;
    }

    final long getMaxLen() {
        return mMaxLen;
    }

    final Function1<Integer, File> getNewFile() {
        return mNewFile;
    }

    /**
     * Single-argument callback, used here to build the File for a log index.
     */
    interface Function1<T, R> {
        R invoke(T s);
    }
}
