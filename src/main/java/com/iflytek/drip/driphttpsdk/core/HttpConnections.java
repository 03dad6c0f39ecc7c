/*
 * Opens and prepares the HttpURLConnection for a Request. It rejects non-network URLs and opens
 * the connection with the DripLiteHttp timeouts, optional SSL settings and headers. For body
 * methods it also writes the body before returning. Cancellation is checked around each blocking
 * step, and IOExceptions are turned into TIMEOUT or SERVER SDKExceptions. The callback's parse
 * then reads the returned connection.
 */
package com.iflytek.drip.driphttpsdk.core;

import android.webkit.URLUtil;

import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.log.LiteHttpLog;
import com.iflytek.drip.driphttpsdk.request.Request;
import com.iflytek.drip.driphttpsdk.request.body.RequestBody;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class HttpConnections {
    public static final String DEFAULT_CHARSET = "UTF-8";

    public static HttpURLConnection createConnection(Request request) throws SDKException {
        HttpURLConnection connection = null;

        // URLUtil.isNetworkUrl accepts only http and https URLs, and it returns false for null or
        // empty input. Any other scheme is rejected as a MANUAL error before a connection is
        // opened.
        if (!URLUtil.isNetworkUrl(request.getUrl())) {
            throw new SDKException(SDKException.ErrorType.MANUAL, "the url :" + request.getUrl() + " is not valid");
        }
        // A method outside these six matches no case, and null is returned.
        switch (request.getMethod()) {
            case GET:
            case DELETE:
            case HEAD:
                connection = connectWithoutBody(request);
                break;
            case POST:
            case PUT:
            case PATCH:
                connection = connectWithBody(request);
                break;
        }
        return connection;
    }

    /**
     * Writes nothing, and the connection is not yet connected. The request goes out when the
     * callback first asks for the response code. Cancellation is checked both before and after
     * opening.
     */
    private static HttpURLConnection connectWithoutBody(Request request) throws SDKException {
        try {
            request.checkIfCancelled();
            HttpURLConnection connection = openConnection(request);
            request.checkIfCancelled();
            return connection;
        } catch (InterruptedIOException e) {
            throw new SDKException(SDKException.ErrorType.TIMEOUT, e.getMessage());
        } catch (IOException e) {
            throw new SDKException(SDKException.ErrorType.SERVER, e.getMessage());
        }
    }

    /**
     * Enables output and, if a body exists, sets Content-Type from the body and streams it.
     * getOutputStream connects the socket, so every header must already be set, which
     * openConnection does. A null body still sends a body-method request, with output enabled but
     * nothing written.
     */
    private static HttpURLConnection connectWithBody(Request request) throws SDKException {
        HttpURLConnection connection = null;
        try {
            request.checkIfCancelled();
            connection = openConnection(request);
            // Must come before getOutputStream, or the connection refuses to provide an output
            // stream.
            connection.setDoOutput(true);
            request.checkIfCancelled();
            RequestBody body = request.getBody();
            if (body != null) {
                connection.setRequestProperty("Content-Type", body.getContentType());
                OutputStream os = connection.getOutputStream();
                body.writeTo(os);
                os.close();
            }
            // Final check after the upload, so a request cancelled during writing stops before any
            // response is read.
            request.checkIfCancelled();
        } catch (InterruptedIOException exception) {
            LiteHttpLog.d(LiteHttpLog.Tag, "connect timed out");
            throw new SDKException(SDKException.ErrorType.TIMEOUT, exception.getMessage());
        } catch (IOException exception) {
            LiteHttpLog.d(LiteHttpLog.Tag, "Can not connect to the server");
            throw new SDKException(SDKException.ErrorType.SERVER, exception.getMessage());
        }

        return connection;
    }


    /**
     * Reads the SSL factory, hostname verifier and both timeouts from the request's DripLiteHttp.
     * The SSL settings apply only when the request's protocol is HTTPS, so an https url left at
     * the default HTTP protocol uses the platform defaults. Protocol HTTPS requires an https url,
     * because the opened connection is cast to HttpsURLConnection.
     */
    private static HttpURLConnection openConnection(Request request) throws IOException {
        final DripLiteHttp dripLiteHttp = request.getDripLiteHttp();
        final SSLSocketFactory sslSocketFactory = dripLiteHttp.getSslSocketFactory();
        final HostnameVerifier hostnameVerifier = dripLiteHttp.getHostnameVerifier();
        final int connectTimeout = dripLiteHttp.getConnectTimeout();
        final int readTimeout = dripLiteHttp.getReadTimeout();

        final URL url = new URL(request.getUrl());
        HttpURLConnection connection;
        if (request.getProtocol() == Request.Protocol.HTTPS) {

            if (sslSocketFactory == null) {
                // no custom factory: keep the platform's certificate validation
                connection = (HttpsURLConnection) url.openConnection();

            } else {
                connection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);

            }
            // The hostname verifier is replaced only when one is configured.
            if (hostnameVerifier != null) {
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
        }else{
            connection = (HttpURLConnection) url.openConnection();
        }

        // The enum name is used directly as the HTTP verb, so GET sends "GET".
        connection.setRequestMethod(request.getMethod().name());
        // Both timeouts are in milliseconds, and HttpURLConnection treats 0 as no timeout.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        addRequestHeaders(connection, request.getHeaders());

        return connection;
    }

    private static void writeRequestBody(HttpURLConnection connection, Request request) throws IOException {
        RequestBody body = request.getBody();
        if (body != null) {
            connection.setRequestProperty("Content-Type", body.getContentType());
            OutputStream os = connection.getOutputStream();
            body.writeTo(os);
            os.close();
        }
    }

    /**
     * Uses addRequestProperty, so a header name already set on the connection gains another value
     * instead of being replaced.
     */
    private static void addRequestHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null && headers.size() != 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
    }


    private static byte[] encodeParams(Map<String, String> params) throws SDKException {
        if (params == null) {
            params = new TreeMap<String, String>();
        }

        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> item : params.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(item.getKey(), DEFAULT_CHARSET));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(item.getValue() == null ? "" :
                        item.getValue(), DEFAULT_CHARSET));
            }
            return encodedParams.toString().getBytes(DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            throw new SDKException(SDKException.ErrorType.IO, "Encoding not supported:  " + DEFAULT_CHARSET);
        }
    }



    /**
     * Sets the default SSL Socket Factory to one that does not
     * validate certificate chains.
     */
    private static void trustAllCertificates() {
        try {
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static HostnameVerifier allowAllHostnames() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }
}
