/*
 * Builds configured HttpClient instances and URL query strings. createClient turns a timeout in
 * seconds into HttpParams and hands them to SSLHttpClient.createHttpClient. buildQueryString and
 * appendQuery join key/value pairs with & after passing each key and value through encode. encode
 * turns URLEncoder's form encoding into RFC 3986 style percent-encoding.
 */
package com.solsabex.framework.network.utils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.network.executor.SSLHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {

    /**
     * @param connTimeout 超时时间（秒）
     * @return the {@link DefaultHttpClient}
     */
    public final static DefaultHttpClient createClient(int connTimeout) {
        return SSLHttpClient.createHttpClient(createParams(connTimeout));
    }

    private final static HttpParams createParams(final int timeout) {
        HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Seconds become milliseconds: 10 gives 10000 ms both for connecting and for waiting on
        // reads, and 0 means no timeout in HttpClient.
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 10240);
        HttpConnectionParams.setTcpNoDelay(params, false);

        // Allows up to 32 pooled connections per route and 256 in total.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
        ConnManagerParams.setMaxTotalConnections(params, 256);

        // Without Expect: 100-continue, a request body is sent at once rather than after the
        // server's interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        // browser compatible cookie policy
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);

        return params;
    }

    public static String buildQueryString(List<KeyValuePair> params) {
        String queryString = "";
        // A null or empty list gives an empty string; [(a,1),(b,"x y")] gives a=1&b=x%20y.
        if (params != null && params.size() != 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < params.size(); ++i) {
                final KeyValuePair param = params.get(i);
                if (i > 0) {
                    sb.append("&");
                }
                sb
                        .append(encode(param.getKey()))
                        .append("=").append(encode(param.getValue()));
            }
            queryString = sb.toString();
        }
        return queryString;
    }

    public static String appendQuery(String url, List<KeyValuePair> params) {
        if (params != null && params.size() != 0) {
            StringBuilder sb = new StringBuilder();

            // A URL that already has a query gets & so its existing parameters are kept: /p?x=1
            // plus (y,2) becomes /p?x=1&y=2. Without params the URL is returned unchanged.
            if (url.contains("?")) {
                sb.append(url).append("&");
            } else {
                sb.append(url).append("?");
            }
            for (int i = 0; i < params.size(); ++i) {
                final KeyValuePair param = params.get(i);
                if (i > 0) {
                    sb.append("&");
                }
                sb
                        .append(encode(param.getKey()))
                        .append("=").append(encode(param.getValue()));
            }
            url = sb.toString();
        }
        return url;
    }


    public static String encode(String s) {
        try {
            // URLEncoder produces form encoding, which writes a space as +, leaves * as is and
            // escapes ~ as %7E; the loop below rewrites those three cases.
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // 按RFC 3986编码：空格为%20，*为%2A，~不编码
        StringBuilder o = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A + here can only come from a space, because URLEncoder has already turned a literal
            // + into %2B.
            if (c == '*') {
                o.append("%2A");
            } else if (c == '+') {
                o.append("%20");
            } else if (c == '%' && (i + 1) < s.length()
                    && s.charAt(i + 1) == '7' && s.charAt(i + 2) == 'E') {
                // %7E is turned back into a plain ~ and its two hex characters are skipped, so
                // "a~b" goes through "a%7Eb" and comes back as "a~b".
                o.append('~');
                i += 2;
            } else {
                o.append(c);
            }
        }
        return o.toString();
    }

}
