/*
 * Supplies TLS sockets to Apache HttpClient connections. A TLS SSLContext is built lazily on first
 * use, with EasyX509TrustManager as its only trust manager, and both createSocket variants draw
 * from that context's socket factory. connectSocket takes a caller-supplied socket or a fresh one
 * and may bind it locally. It then connects with the connection timeout from HttpParams, applies
 * the read timeout and checks the host name before returning the socket. equals and hashCode make
 * every instance interchangeable.
 */
package com.solsabex.framework.network.executor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EasySSLSocketFactory implements LayeredSocketFactory, SocketFactory {

    private SSLContext sslContext = null;

    /**
     * Any failure from getInstance or init is rethrown as an IOException that carries only the
     * message, so callers see a single exception type.
     */
    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new EasyX509TrustManager() }, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSslContext() throws IOException {
        // Built on the first call and then reused by every later socket from this instance.
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
            int localPort, HttpParams params) throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // The cast requires that a passed-in socket already be an SSLSocket, such as one obtained
        // from createSocket().
        SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());

        if ((localAddress != null) || (localPort > 0)) {
            // A localPort of 0 or less becomes 0, which lets the system choose a port; a null
            // localAddress binds to the wildcard address.
            int port2 = (localPort > 0) ? localPort : 0;
            InetSocketAddress localAddr = new InetSocketAddress(localAddress, port2);
            sslSocket.bind(localAddr);
        }

        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        try {
            // On a host name mismatch the socket is closed before the exception is rethrown, so a
            // rejected connection is not left open.
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Every socket is reported as secure, whatever socket is passed in.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal because the factory holds no configuration of its own
        // beyond the lazily built context.
        return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }
}
