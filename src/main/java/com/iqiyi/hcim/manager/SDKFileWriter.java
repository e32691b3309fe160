/*
 * Appends text to numbered files in a directory supplied by a subclass. getCurrentFile picks the
 * target: an empty directory, or no usable file, leads to a new name from the subclass and a call
 * to onNewFileCreated; otherwise getValidFile's choice is used. storeMessage opens that file in
 * append mode, and readAll reads it back line by line. A true filesDirError turns both operations
 * off.
 */
package com.iqiyi.hcim.manager;

import com.iqiyi.hcim.utils.CodeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

abstract class SDKFileWriter {

    protected boolean filesDirError = false;

    /**
     * Append mode keeps earlier messages, and FileWriter creates the file if onNewFileCreated did
     * not.
     */
    private FileWriter getWriter() throws IOException {
        File file = getCurrentFile();
        if (file != null) {
            return new FileWriter(file, true);
        }
        throw new FileNotFoundException();
    }

    // MaybeNull
    private File getCurrentFile() throws IOException {
        File file = null;
        try {
            // A directory that can be neither found nor made throws inside this try, so the catch
            // swallows it and the null check below still asks for a new file.
            if (getDirectory().exists() || getDirectory().mkdirs()) {
                File[] fileArray = getDirectory().listFiles();
                if (fileArray == null || fileArray.length == 0) {
                    file = createNewFile();
                } else {
                    file = getValidFile();
                }
            } else {
                throw new FileNotFoundException();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when getValidFile returns null, for instance when the last file is full, or
        // after a caught IOException.
        if (file == null) {
            file = createNewFile();
        }

        return file;
    }

    private File createNewFile() throws IOException {
        String name = getNewFileName();
        File file = new File(getDirectory(), name);
        // Nothing is created on disk here; the subclass hook may write to the file, otherwise the
        // FileWriter in getWriter creates it.
        onNewFileCreated(file);
        return file;
    }

    boolean storeMessage(String msg) {
        if (!filesDirError) {
            // A null msg still opens the file and reports success.
            try (FileWriter writer = getWriter()) {
                if (msg != null) {
                    writer.append(msg);
                }
                writer.flush();
                return true;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected abstract File getDirectory();

    protected abstract String getNewFileName();

    protected abstract File getValidFile();

    protected abstract void onNewFileCreated(File file);

    protected String readAll() throws IOException {
        if (filesDirError) {
            return "filesDirError";
        } else {
            File file = getCurrentFile();
            FileReader reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            String line;
            StringBuilder sb = new StringBuilder();
            try {
                while ((line = br.readLine()) != null) {
                    // Each line gets a newline appended, so the text ends with one even if the
                    // file did not.
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CodeUtils.closeStream(br);
                CodeUtils.closeStream(reader);
            }

            return sb.toString();
        }
    }
}
