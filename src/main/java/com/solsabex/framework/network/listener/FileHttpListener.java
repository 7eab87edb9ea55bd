/*
 * Streams a response body into a file named at construction. The constructor creates missing
 * parent directories, open creates or truncates the file with a FileOutputStream, write appends
 * each chunk, and close closes the stream. prepare, complete and release do no work with the
 * stream, and transferRaw returns false. An I/O error in open, write or close is printed and
 * reported as false.
 */
package com.solsabex.framework.network.listener;

import android.text.TextUtils;

import com.solsabex.framework.network.HttpListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将返回结果存储在文件
 */
public class FileHttpListener implements HttpListener {

    private File file = null;

    private FileOutputStream output;

    /**
     * 
     * @param filename 文件名
     */
    public FileHttpListener(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            final File file = new File(filename);
            // getParentFile() returns null for a bare file name, so the name must include a
            // directory part.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            this.file = file;
        }
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public boolean prepare(long offset, long length) {
        return true;
    }

    @Override
    public boolean write(byte[] buffer, int offset, int length) {
        if (output != null) {
            try {
                output.write(buffer, offset, length);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean transferRaw(InputStream inputStream, OutputStream outputStream, int bufferSize,
            String boundary, String separator, long offset, boolean lastBoundary,
            boolean dashSeparator) {
        return false;
    }

    @Override
    public boolean complete() {
        return true;
    }

    @Override
    public void release(int reason) {
        // release only calls complete, which does nothing, so the stream stays open until close is
        // called.
        complete();
    }

    @Override
    public boolean close() {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean open(String url) {
        try {
            // Opening without append mode truncates any existing file, so every request writes
            // from byte zero.
            output = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
