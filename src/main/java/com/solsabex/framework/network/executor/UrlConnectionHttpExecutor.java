/*
 * Runs one request on HttpURLConnection, driving the HttpListener through open, prepare, one write
 * per chunk read and complete, and always ends with release and close in the finally block. An
 * exception is logged and leaves the result incomplete, and any false from the listener returns
 * early with completed still false. A POST is made whenever a body is given.
 */
package com.solsabex.framework.network.executor;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpListener;
import com.solsabex.framework.network.HttpResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpExecutor on HttpURLConnection. A failed transfer gives a result that is not successful.
 */
public class UrlConnectionHttpExecutor implements HttpExecutor {
    private static final String TAG = "UrlConnectionHttpExecutor";

    @Override
    public HttpResult execute(String url, OutputStreamHandler body, HttpListener listener, int timeout,
            KeyValuePair... headers) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        // Becomes RELEASE_OK only after complete returns true, so every early return or exception
        // releases with RELEASE_FAILED.
        int reason = HttpListener.RELEASE_FAILED;
        try {
            // Returning here still runs the finally block, so release and close are called even
            // when open refused.
            if (!listener.open(url)) {
                return result;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // timeout is in seconds; 30 becomes 30000 ms, applied to connecting and to reading
            // separately.
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            if (headers != null) {
                for (KeyValuePair header : headers) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            result.statusCode = conn.getResponseCode();
            // For 4xx and 5xx the error body is read, so the listener still receives it while
            // isSuccess fails on the status.
            InputStream in = result.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // -1 when the server sent no length.
            result.contentLength = conn.getContentLengthLong();
            if (!listener.prepare(0, result.contentLength)) {
                return result;
            }
            long read = 0;
            // getErrorStream can be null when there is no error body; the transfer then counts
            // zero bytes.
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!listener.write(buffer, 0, n)) {
                            return result;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
            }
            // Example: no Content-Length and chunks of 8192, 8192 and 100 bytes give contentLength
            // 16484.
            if (result.contentLength < 0) {
                result.contentLength = read;
            }
            result.completed = listener.complete();
            if (result.completed) {
                reason = HttpListener.RELEASE_OK;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            listener.release(reason);
            // A failed close marks the transfer incomplete even after complete returned true,
            // though release was already told RELEASE_OK.
            if (!listener.close()) {
                result.completed = false;
            }
        }
        return result;
    }
}
