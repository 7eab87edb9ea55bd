package com.solsabex.framework.network;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives one transfer step by step: open, prepare (offset and length of the body), write for each
 * chunk, complete, then always release (with the reason) and close. A false answer aborts.
 */
public interface HttpListener {
    /** release reason: the transfer finished. */
    int RELEASE_OK = 0;
    /** release reason: the transfer failed or was aborted. */
    int RELEASE_FAILED = 1;

    boolean open(String url);

    /**
     * length is -1 when the server announced none; UrlConnectionHttpExecutor always passes offset
     * 0.
     */
    boolean prepare(long offset, long length);

    /**
     * Only length bytes from offset are new; the buffer is reused for the next chunk.
     */
    boolean write(byte[] buffer, int offset, int length);

    boolean transferRaw(InputStream inputStream, OutputStream outputStream, int bufferSize,
            String boundary, String separator, long offset, boolean lastBoundary,
            boolean dashSeparator);

    boolean complete();

    /**
     * Called even when open returned false.
     */
    void release(int reason);

    boolean close();
}
