/*
 * Installs on an OkHttpClient builder a socket factory from a TLSv1.2 SSLContext, wrapped so that
 * each socket also enables TLS 1.2, and pairs it with the platform's default X509 trust manager.
 */
package com.landatix.dynamicRelease;

import com.landatix.TlsSocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 低版本系统（API 21 以下）默认未开启 TLS 1.2，给 OkHttp 配上开启 TLS 1.2 的套接字工厂
 */
public class HttpsHelper {

    public static void setOkHttpSsl(OkHttpClient.Builder builder) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key managers, trust managers and random source select the platform defaults.
            sslContext.init(null, null, null);
            setSslSocketFactory(builder, new TlsSocketFactory(sslContext.getSocketFactory()));
        } catch (GeneralSecurityException e) {
            // If the context cannot be created, the builder keeps OkHttp's own default socket
            // factory.
            e.printStackTrace();
        }
    }

    /** SSL 套接字工厂，配系统默认的信任管理器；为 null 时不改 */
    public static void setSslSocketFactory(OkHttpClient.Builder builder, SSLSocketFactory factory) {
        if (factory != null) {
            builder.sslSocketFactory(factory, defaultTrustManager());
        }
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            // Without an X509TrustManager the builder cannot be configured, so this case is raised
            // as an unchecked exception instead of being skipped.
            throw new IllegalStateException("no X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
