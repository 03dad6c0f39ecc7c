/*
 * Holds client-wide connection settings and hands out request builders that carry a reference to
 * this client. The settings are the connect and read timeouts and an optional SSLSocketFactory and
 * HostnameVerifier. GET, DELETE and HEAD go through GetBuilder, and POST, PUT and PATCH through
 * PostBuilder, each told its method by a Request.RequestMethod constant. Settings are fixed once
 * DripLiteHttp.Builder.build() runs. Cancellation goes through the RequestManager singleton, not
 * through an instance.
 */
package com.iflytek.drip.driphttpsdk;

import com.iflytek.drip.driphttpsdk.builder.GetBuilder;
import com.iflytek.drip.driphttpsdk.builder.PostBuilder;
import com.iflytek.drip.driphttpsdk.request.Request;
import com.iflytek.drip.driphttpsdk.request.RequestManager;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class DripLiteHttp {
    int connectTimeout;
    int readTimeout;
    /**
     * Null unless the Builder's setter was called; that setter rejects null, so null here only
     * means not configured.
     */
    SSLSocketFactory sslSocketFactory;
    HostnameVerifier hostnameVerifier;

    DripLiteHttp(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.hostnameVerifier = builder.hostnameVerifier;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Each call returns a fresh builder bound to this client instance.
     */
    public GetBuilder get() {
        return new GetBuilder(this, Request.RequestMethod.GET);
    }

    public PostBuilder post() {
        return new PostBuilder(this, Request.RequestMethod.POST);
    }

    public GetBuilder delete() {
        return new GetBuilder(this, Request.RequestMethod.DELETE);
    }

    public PostBuilder put() {
        return new PostBuilder(this, Request.RequestMethod.PUT);
    }

    public GetBuilder head() {
        return new GetBuilder(this, Request.RequestMethod.HEAD);
    }

    public PostBuilder patch() {
        return new PostBuilder(this, Request.RequestMethod.PATCH);
    }

    /**
     * Static, so it needs no client instance; the work is delegated to
     * RequestManager.getInstance().
     */
    public static void cancelRequestByTag(String tag) {
        RequestManager.getInstance().cancelRequestsByTag(tag);
    }

    public static void cancelAll() {
        RequestManager.getInstance().cancelAll();
    }

    public final static class Builder {
        /**
         * Both timeouts start at 10000 when their setters are never called.
         */
        int connectTimeout = 10000;
        int readTimeout = 10000;
        SSLSocketFactory sslSocketFactory;
        HostnameVerifier hostnameVerifier;

        public final Builder connectTimeout(int connectTimeout) {
            // Zero passes and only negatives are rejected. The throw comes before the assignment,
            // so a failed call leaves the previous value in place.
            if (connectTimeout < 0) {
                throw new IllegalArgumentException(connectTimeout + " < 0");
            }
            this.connectTimeout = connectTimeout;
            return this;
        }


        public final Builder readTimeout(int readTimeout) {
            if (readTimeout < 0) {
                throw new IllegalArgumentException(readTimeout + " < 0");
            }
            this.readTimeout = readTimeout;
            return this;
        }

        public final Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            // Null is rejected outright; to keep the field null, leave this setter uncalled.
            if (sslSocketFactory == null) throw new NullPointerException("sslSocketFactory == null");
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }


        public final Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {

            if (hostnameVerifier == null) throw new NullPointerException("hostnameVerifier == null");
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public final DripLiteHttp build() {
            return new DripLiteHttp(this);
        }
    }
}
