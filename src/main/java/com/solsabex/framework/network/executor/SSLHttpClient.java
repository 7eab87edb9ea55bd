/*
 * Creates an Apache DefaultHttpClient whose thread-safe connection manager serves http on port 80
 * with plain sockets and https on port 443 through EasySSLSocketFactory, and adds
 * PreemptiveAuthorizer as a request interceptor.
 */
package com.solsabex.framework.network.executor;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Builds an Apache HttpClient that takes https through EasySSLSocketFactory and sends Basic
 * credentials before being challenged (PreemptiveAuthorizer).
 */
public class SSLHttpClient {

    public static DefaultHttpClient createHttpClient(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        // Index 0 places it before any other request interceptor of this client.
        client.addRequestInterceptor(new PreemptiveAuthorizer(), 0);
        return client;
    }
}
