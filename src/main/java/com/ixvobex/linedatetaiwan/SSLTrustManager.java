/*
 * Builds, on first use, a TLS socket factory whose trust managers come from the platform's default
 * trust store, and shares that one factory through a single eagerly created instance, so every
 * caller gets the same object.
 */
package com.ixvobex.linedatetaiwan;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Gives the server connections a TLS socket factory that trusts what the platform trusts.
 */
public class SSLTrustManager {
    private static final SSLTrustManager INSTANCE = new SSLTrustManager();

    private SSLSocketFactory socketFactory;

    public static SSLTrustManager instance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads making the first call cannot both build a factory; later
     * calls return the cached one.
     */
    public synchronized SSLSocketFactory getSSLSocketFactory() {
        if (socketFactory == null) {
            try {
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory fall back to the platform's default trust
                // store.
                trustManagers.init((KeyStore) null);
                SSLContext context = SSLContext.getInstance("TLS");
                // No key managers means no client certificate is offered; a null SecureRandom lets
                // the context pick its default.
                context.init(null, trustManagers.getTrustManagers(), null);
                socketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // The field is assigned only on success, so after this exception it stays null and
                // the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return socketFactory;
    }
}
