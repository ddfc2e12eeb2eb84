/*
 * Builds the OkHttpClient that RetrofitClient uses for https base URLs. A trust manager with empty
 * check methods and an empty accepted-issuers array goes into an SSLContext. That context's socket
 * factory is handed to OkHttp along with the same trust manager and a host name verifier that
 * returns true. Timeouts and the logging interceptor match RetrofitClient's plain client. Each
 * call creates a new context and client.
 */
package com.zenvizo.xtreamproiptv.utils;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpClient {
    // Client that accepts every server certificate and host name
    public static OkHttpClient createUnsafeClient() {
        try {
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] certificates, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certificates, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    X509Certificate[] issuers = new X509Certificate[0];
                    return issuers;
                }
            }};
            // getInstance can throw NoSuchAlgorithmException and init can throw
            // KeyManagementException; both reach the catch below.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.MINUTES;
            builder.connectTimeout(2L, unit);
            builder.readTimeout(2L, unit);
            builder.addInterceptor(RetrofitClient.INSTANCE.getLoggingInterceptor());
            // OkHttp takes the socket factory together with the trust manager behind it, so both
            // come from trustAllCerts.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public final boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            return builder.build();
        } catch (Exception e) {
            // Rethrows unchecked, so callers such as RetrofitClient need no checked-exception
            // handling and a failure ends the calling path.
            throw new RuntimeException(e);
        }
    }

}
