/*
 * Checks server certificate chains against the platform's default trust store first and, only if
 * that rejects the chain, against a trust manager supplied by the app, so a server passes when
 * either source accepts it. HttpClientManager builds one while setting up TLS and lends its helper
 * for picking the X509 manager out of the factory's list.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager implements X509TrustManager {

    private X509TrustManager systemTrustManager;
    private X509TrustManager appTrustManager;
    final HttpClientManager owner;

    public DelegatingTrustManager(HttpClientManager owner, X509TrustManager appTrustManager)
            throws KeyStoreException, NoSuchAlgorithmException {
        this.owner = owner;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the platform's default CA certificates,
        // and the first X509 manager it yields becomes the system check.
        factory.init((KeyStore) null);
        this.systemTrustManager = owner.findX509TrustManager(factory.getTrustManagers());
        this.appTrustManager = appTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Not relevant for a server trust manager.
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // An exception from the app manager is not caught here, so it becomes the final
            // rejection of the chain.
            appTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
