package com.solsabex.framework.network;

import java.nio.charset.StandardCharsets;

/**
 * The outcome of one request: HTTP status, body length and, for data listeners, the body.
 */
public class HttpResult {
    public int statusCode;
    /** The length the server announced, or the bytes read when it announced none. */
    public long contentLength;
    /** True when the body was read to its end and the listener completed. */
    public boolean completed;
    public byte[] data;

    public boolean isSuccess() {
        // A 404 read in full is completed but not a success; neither is an aborted 200.
        return completed && statusCode >= 200 && statusCode < 300;
    }

    public String getResponseString() {
        // Always decodes as UTF-8, whatever charset the response declared.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
