package com.solsabex.framework.network;

import com.solsabex.framework.bean.KeyValuePair;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Performs one request and hands the answer's body to the listener.
 */
public interface HttpExecutor {

    /**
     * Writes a request body.
     */
    interface OutputStreamHandler {
        /**
         * UrlConnectionHttpExecutor closes out after this returns, even when it throws.
         */
        void writeTo(OutputStream out) throws IOException;

        /**
         * Number of bytes writeTo will write.
         */
        long getLength();
    }

    /**
     * @param body null for a GET
     * @param timeout seconds, for connecting and for reading
     */
    HttpResult execute(String url, OutputStreamHandler body, HttpListener listener, int timeout,
            KeyValuePair... headers);
}
