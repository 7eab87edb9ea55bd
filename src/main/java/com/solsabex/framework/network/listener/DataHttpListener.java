/*
 * Collects a response body in memory. prepare starts a fresh ByteArrayOutputStream, write appends
 * each chunk, complete copies the bytes into data for getData, and release drops the stream. data
 * stays null until complete runs after a prepare; transferRaw is not handled and returns false.
 */
package com.solsabex.framework.network.listener;

import com.solsabex.framework.network.HttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将返回结果存储到byte[]数据
 */
public class DataHttpListener implements HttpListener {

    private ByteArrayOutputStream buffer;
    private byte[] data;

    public byte[] getData() {
        return this.data;
    }

    @Override
    public boolean open(String url) {
        return true;
    }

    @Override
    public boolean prepare(long offset, long length) {
        // A new buffer on every call discards bytes left from any earlier attempt.
        this.buffer = new ByteArrayOutputStream();
        return true;
    }

    @Override
    public boolean write(byte[] buffer, int offset, int length) {
        // Chunks arriving before prepare or after release are dropped but still reported as
        // success.
        if (this.buffer != null) {
            this.buffer.write(buffer, offset, length);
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
        if (buffer != null) {
            this.data = buffer.toByteArray();
        }
        return true;
    }

    @Override
    public void release(int reason) {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer = null;
        }
    }

    @Override
    public boolean close() {
        return true;
    }
}
