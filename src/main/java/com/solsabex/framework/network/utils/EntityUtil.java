/*
 * Reports whether an HTTP entity's Content-Encoding header contains "gzip"; a null entity, a
 * missing header or a null value all give false.
 */
package com.solsabex.framework.network.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * EntityUtil
 */
public class EntityUtil {

    public static boolean isGzipEncoded(final HttpEntity entity) {
        if (entity != null) {
            Header header = entity.getContentEncoding();
            if (header != null) {
                String ce = header.getValue();
                return ce != null ? (ce != null && ce.contains("gzip")) : false;
            }
        }
        return false;
    }

}
