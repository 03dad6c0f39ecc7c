/*
 * Builds the TLS pieces for an HTTPS client: a socket factory whose trust managers come from the
 * platform's default trust store, and a hostname verifier taken from HttpsURLConnection's default.
 * getSslSocketFactory reports any setup failure and returns null instead of throwing.
 */
package com.alnedex.hmreader.common.http;

import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    
    /**
     * Passing null key managers to init means no client certificate is offered. Callers must
     * handle a null result, which is returned after the failure has been reported to
     * ExceptionHandler.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            // Use the platform's default trust managers
            TrustManager[] trustManagers = getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            ExceptionHandler.report("error.https", new Exception("OkHttp设置SSL失败", e));
        }
        return socketFactory;
    }

    private static TrustManager[] getTrustManagers() throws Exception {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default set of trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        return trustManagerFactory.getTrustManagers();
    }

    public static HostnameVerifier getTrustAllHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

}
