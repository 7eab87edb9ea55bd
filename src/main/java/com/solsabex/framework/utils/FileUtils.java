/*
 * Reads files or streams fully into memory and writes strings to files, logging any IOException
 * through LogUtil instead of throwing it. The reads chain: readFile with a charset decodes the
 * bytes from readFile, which opens the stream that readBytes drains and closes.
 */
package com.solsabex.framework.utils;

import com.solsabex.framework.clientlog.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File read/write helpers; failures are logged and give null (reads) or nothing (writes).
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) {
        // No stream means no data and nothing to close.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static byte[] readFile(File file) {
        try {
            return readBytes(new FileInputStream(file));
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    public static String readFile(File file, String charset) {
        byte[] bytes = readFile(file);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (IOException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    public static void writeFile(File file, String content, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs cannot create the directory, opening the FileOutputStream below fails and
            // the error is logged.
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, append);
            try {
                // Content is always encoded as UTF-8 and must not be null.
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        }
    }
}
