/*
 * Fetches a URL with HttpURLConnection synchronously on the subscribing thread and emits the
 * result as a single ResultDto. The request is tried up to three times, with 3xx redirects
 * followed by hand and recursion on the new URL. Each body is read fully, turned into a string by
 * a pluggable BodyDecoder using the response Content-Type, and then converted by a ResponseParser.
 * A ConnectionDisposable shared with the retry loop lets a dispose call disconnect the live
 * connection and suppress any emission.
 */
package com.alnedex.hmreader.app.rx;

import android.text.TextUtils;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.GzipUtils;
import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionObservable<T> extends Observable<ResultDto<T>> {

    private String url;
    private ResponseParser<T> parser;
    private BodyDecoder decoder;
    private Map<String, String> requestHeaders;

    private Object tag;

    public HttpUrlConnectionObservable(String url, ResponseParser<T> parser, BodyDecoder decoder, Object tag) {
        this.url = url;
        this.parser = parser;
        this.tag = tag;
        this.decoder = decoder;
        // A null decoder falls back to the plain decoder, so decode is never called on null.
        if (this.decoder == null) {
            this.decoder = plainDecoder();
        }
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /**
     * Returns null only when disposed before an attempt starts. Otherwise it returns either a
     * success with errorType 0 or, after all three attempts throw, an errorType 1 result holding
     * the last exception and the last response code. httpCode stays -1 if no code was ever read.
     * Example: three timeouts yield errorType 1 with httpCode -1.
     */
    private ResultDto<T> executeWithRetry(ConnectionDisposable connectionDisposable) {
        ResultDto<T> resultDto = null;
        Throwable cause = null;
        int httpCode = -1;
        for (int i = 0; i < 3; i++) { // 最多尝试3次
            if (connectionDisposable.isDisposed()) {
                return null;
            }
            HttpURLConnection connection = null;
            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                if (requestHeaders != null && !requestHeaders.isEmpty()) {
                    for (String key : requestHeaders.keySet()) {
                        connection.addRequestProperty(key, requestHeaders.get(key));
                    }
                }

                // Binding before any network I/O lets a concurrent dispose disconnect this
                // connection mid-request. If already disposed, it is disconnected at once, so the
                // reads below throw.
                connectionDisposable.bindConnection(connection);
                // Timeouts and redirect settings must be set here, because the getHeaderField call
                // below opens the connection, after which these setters can no longer be applied.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(60 * 1000);
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(false);
                String contentType = connection.getHeaderField("Content-Type");
                byte[] buffer = new byte[8 * 1024];
                int len = 0;
                httpCode = connection.getResponseCode();
                // Redirects are followed manually since automatic following is off. The Location
                // is resolved against the current URL, and the url field is overwritten, so later
                // retries use the new address. The recursive call gets a fresh budget of three
                // attempts.
                if (httpCode >= 300 && httpCode < 400) { // 重定向
                    Map<String, List<String>> headers = connection.getHeaderFields();
                    if (headers != null) {
                        List<String> locationHeaders = headers.get("Location");
                        if (ListUtils.isNotEmpty(locationHeaders)) {
                            String location = StringUtils.isNotBlank(locationHeaders.get(0))
                                    ? new URL(urlObj, locationHeaders.get(0)).toString() : null;
                            // A Location equal to the current URL, or a blank one, is not
                            // followed, and the 3xx body is read instead.
                            if (StringUtils.isNotBlank(location) && !TextUtils.equals(url, location)) {
                                url = location;
                                disconnectQuietly(connection);
                                return executeWithRetry(connectionDisposable);
                            }
                        }
                    }
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while ((len = connection.getInputStream().read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] data = baos.toByteArray();
                // The content type is stored on the decoder just before decode, since decoders
                // such as the HTML one derive the charset from it.
                decoder.setContentType(contentType);
                String raw = decoder.decode(data);
                FileUtils.closeObj(baos);
                disconnectQuietly(connection);
                // Parsing happens inside the try, so a parser exception also triggers a retry.
                T t = parser.parse(raw);
                resultDto = new ResultDto<>(0);
                resultDto.tag = tag;
                resultDto.data = t;
                resultDto.rawBody = raw;
                cause = null;
                break;
            } catch (Throwable e) {
                Logging.w("HttpUrlConnectionObservable", "请求出错，正在重试...", e);
                cause = e;
                CommonUtils.sleep(100);
            }
        }
        if (cause != null) {
            resultDto = new ResultDto<>(1);
            resultDto.setExp(cause).setBusiError("-9999", "网络异常，请检查后重试");
            resultDto.tag = tag;
            resultDto.httpCode = httpCode;
        }
        return resultDto;
    }

    @Override
    protected void subscribeActual(Observer<? super ResultDto<T>> emitter) {
        ConnectionDisposable connectionDisposable = new ConnectionDisposable();
        emitter.onSubscribe(connectionDisposable);
        ResultDto<T> resultDto = executeWithRetry(connectionDisposable);
        // A disposed subscription gets neither onNext nor onComplete.
        if (resultDto == null) {
            return;
        }
        if (connectionDisposable.isDisposed()) {
            return;
        }
        emitter.onNext(resultDto);
        emitter.onComplete();
    }

    private static void disconnectQuietly(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * The disposed flag is volatile so that isDisposed() and bindConnection see a dispose made from another
     * thread.
     */
    private class ConnectionDisposable implements Disposable {

        /**
         * Dispose also clears the bound connection, so a later dispose does not disconnect it
         * again.
         */
        private volatile boolean disposed = false;
        private HttpURLConnection connection;

        @Override
        public void dispose() {
            disposed = true;
            disconnectQuietly(connection);
            connection = null;
        }

        public void bindConnection(HttpURLConnection connection) {
            if (disposed) {
                disconnectQuietly(connection);
            } else {
                this.connection = connection;
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static interface ResponseParser<T> {
        T parse(String rawString);
    }

    public static interface BodyDecoder {
        void setContentType(String contentType);
        String decode(byte[] rawData) throws Exception;
    }

    public static abstract class BaseBodyDecoder implements BodyDecoder {

        protected String contentType;

        @Override
        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        /**
         * Returns the lowercased charset value, or null. For example, "text/html; Charset=GBK"
         * gives "gbk". A content type of only ";" splits into zero elements, so the whole string
         * is checked instead and null results.
         */
        protected String parseCharset() {
            if (StringUtils.isBlank(contentType)) {
                return null;
            }
            String[] contentTypes = contentType.split(";");
            if (contentTypes == null || contentTypes.length == 0) {
                contentTypes = new String[]{contentType};
            }
            for (String typeSlice : contentTypes) {
                if (StringUtils.isBlank(typeSlice)) {
                    continue;
                }
                typeSlice = typeSlice.toLowerCase().trim();
                if (typeSlice.startsWith("charset=")) {
                    return typeSlice.substring("charset=".length());
                }
            }
            return null;
        }

    }

    public static class PlainBodyDecoder extends BaseBodyDecoder {

        @Override
        public String decode(byte[] rawData) throws Exception {
            // An empty body yields null rather than an empty string, and that null is what the
            // ResponseParser receives. Non-empty bytes use the platform default charset.
            if (rawData == null || rawData.length == 0) {
                return null;
            }
            return new String(rawData);
        }
    }

    public static class GzipBodyDecoder extends BaseBodyDecoder {

        @Override
        public String decode(byte[] rawData) throws Exception {
            String html;
            try {
                // Bytes that fail to gunzip are treated as uncompressed text, so plain bodies also
                // pass. The charset is ignored in both cases.
                byte[] decodeData = GzipUtils.unGzip(rawData);
                html = new String(decodeData);
            } catch (Exception e) {
                html = new String(rawData);
            }
            return html;
        }
    }

    public static class HtmlBodyDecoder extends BaseBodyDecoder {

        @Override
        public String decode(byte[] rawData) throws Exception {
            String html = "";
            try {
                String charset = parseCharset();
                // With no charset or "auto", HtmlUtils.buildString decides how to build the
                // string. An unsupported charset name throws and is turned into an empty string by
                // the catch below.
                if (StringUtils.isBlank(charset) || "auto".equalsIgnoreCase(charset)) {
                    html = HtmlUtils.buildString(rawData);
                } else {
                    html = new String(rawData, charset);
                }
            } catch (Exception e) {
                html = "";
            }
            return html;
        }
    }

    /**
     * Each factory returns a new instance, which matters because a decoder holds the content type
     * of the response it last decoded.
     */
    public static final BodyDecoder plainDecoder() {
        return new PlainBodyDecoder();
    }

    public static final BodyDecoder gzipDecoder() {
        return new GzipBodyDecoder();
    }

    public static final BodyDecoder htmlDecoder() {
        return new HtmlBodyDecoder();
    }

}
