/*
 * Wraps the platform's default X509 trust manager and forwards each certificate check to it. The
 * constructor asks the default TrustManagerFactory, initialised with the system key store, for its
 * managers and keeps the first X509TrustManager. If that lookup throws or finds none, client and
 * server checks throw CertificateException and no issuers are advertised, so no certificate is
 * accepted.
 */
package com.solsabex.framework.network.executor;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的证书校验
 */

public class EasyX509TrustManager implements X509TrustManager {

    private X509TrustManager standardTrustManager = null;

    public EasyX509TrustManager() {
        standardTrustManager = findDefaultTrustManager();
    }

    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CA
            // certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Reached after a GeneralSecurityException or when no X509TrustManager is offered; the
        // check methods treat null as reject-all.
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        if (standardTrustManager == null) {
            throw new CertificateException("No default X509TrustManager");
        }
        standardTrustManager.checkClientTrusted(certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
        if (standardTrustManager == null) {
            throw new CertificateException("No default X509TrustManager");
        }
        standardTrustManager.checkServerTrusted(certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (standardTrustManager == null) {
            return new X509Certificate[0];
        }
        return standardTrustManager.getAcceptedIssuers();
    }

}
