/*
 * Writes a response body into a file opened for random access, so a transfer can resume at a byte
 * offset. The constructor creates missing parent directories, and open opens the file read-write.
 * prepare seeks to the offset and, for a transfer that starts at zero, sizes the file to the full
 * length; write then stores chunks from that position onward. close closes the file, while release
 * and complete do nothing with it.
 */
package com.solsabex.framework.network.listener;

import android.text.TextUtils;

import com.solsabex.framework.network.HttpListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 将返回结果存储在文件
 */
public class RandomFileHttpListener implements HttpListener {

    private File file = null;
    private RandomAccessFile randomFile;

    /**
     * 
     * @param uri 文件名
     */
    public RandomFileHttpListener(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            final File file = new File(uri);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            this.file = file;
        }
    }

    @Override
    public boolean prepare(long offset, long length) {
        // prepare must follow open; before open randomFile is null and the call simply returns
        // true.
        if (randomFile != null) {
            try {
                randomFile.seek(offset);
                // Only a start at offset 0 presets the length: prepare(0, 5000) makes a 5000-byte
                // file, while prepare(2000, 3000) keeps the current size and writes from byte
                // 2000.
                if (offset == 0) {
                    randomFile.setLength(length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean write(byte[] buffer, int offset, int length) {
        if (randomFile != null) {
            try {
                randomFile.write(buffer, offset, length);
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
        complete();
    }

    @Override
    public boolean close() {
        try {
            if (randomFile != null) {
                randomFile.close();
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
            // Mode "rw" creates the file if it is absent and, unlike FileOutputStream, keeps the
            // existing content, which resuming depends on.
            randomFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
