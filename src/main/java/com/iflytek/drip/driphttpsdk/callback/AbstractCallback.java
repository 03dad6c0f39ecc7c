/*
 * Turns an open HttpURLConnection into a Response. It records the status and headers, rejects
 * non-2xx statuses, and reads the possibly compressed body into memory while polling a cancel
 * flag. Subclasses convert the bytes through bindData and then onPreHandleResult. I/O failures are
 * mapped to TIMEOUT or SERVER SDKExceptions, and HttpTask uses that type to decide on retries.
 */
package com.iflytek.drip.driphttpsdk.callback;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.data.NameValuePair;
import com.iflytek.drip.driphttpsdk.interfaces.ICallback;
import com.iflytek.drip.driphttpsdk.log.LiteHttpLog;
import com.iflytek.drip.driphttpsdk.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public abstract class AbstractCallback<T> implements ICallback<T> {

    /**
     * Volatile so that a cancel call from another thread is seen by the reading thread at its next
     * check.
     */
    private volatile boolean isCancelled;

    @Override
    public Response<T> parse(HttpURLConnection connection) throws SDKException {
        try {
            // Checked before getResponseCode, because on a fresh connection that call is what
            // sends the request over the network.
            checkIfCancelled();
            int code = connection.getResponseCode();
            Response<T> response = new Response<>();
            response.setCode(code);

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            Map<String, List<String>> headers = connection.getHeaderFields();
            // HttpURLConnection reports the status line under a null key, which is why null keys
            // are skipped.
            for (Map.Entry<String, List<String>> item : headers.entrySet()) {
                String key = item.getKey();
                if (key != null) {
                    List<String> valueList = item.getValue();
                    if (valueList != null) {
                        // A header with several values becomes several pairs, so two Set-Cookie
                        // lines give two entries with the same name.
                        for (String value : valueList) {
                            nameValuePairs.add(new NameValuePair(item.getKey(), value));
                        }
                    }
                }
            }
            response.setHeaders(nameValuePairs);
            response.setContentLength(connection.getContentLength());
            response.setContentEncoding(connection.getContentEncoding());
            response.setContentType(connection.getContentType());

            // Checked after the headers are stored, so the thrown exception carries a response
            // with code and headers but no result. This SDKException is not an IOException, so it
            // passes the catch blocks below unchanged.
            if (code < 200 || code > 299) {
                throw new SDKException(code, connection.getResponseMessage(), response);
            }

            InputStream is;
            String encoding = connection.getContentEncoding();
            // Only gzip and deflate bodies are unwrapped here. Any other Content-Encoding value is
            // read as raw bytes.
            if (encoding != null && "gzip".equalsIgnoreCase(encoding)) {
                is = new GZIPInputStream(connection.getInputStream());
            } else if (encoding != null && "deflate".equalsIgnoreCase(encoding)) {
                is = new InflaterInputStream(connection.getInputStream());
            } else{
                is = connection.getInputStream();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            // Reads in 2048-byte chunks until end of stream. Cancel is checked after every read,
            // so a cancelled download stops within one chunk.
            while ((len = is.read(buffer)) != -1) {

                checkIfCancelled();
                baos.write(buffer, 0, len);
            }
            is.close();
            baos.flush();
            baos.close();
            // bindData converts the bytes to T, and onPreHandleResult may then transform the
            // result. The default onPreHandleResult returns it unchanged.
            response.setResult(onPreHandleResult(bindData(baos.toByteArray())));
            return response;
        } catch (InterruptedIOException exception) {
            LiteHttpLog.d(LiteHttpLog.Tag, "Timed out");
            throw new SDKException(SDKException.ErrorType.TIMEOUT, exception.getMessage());
        } catch (IOException exception) {
            LiteHttpLog.d(LiteHttpLog.Tag, "Server error");
            throw new SDKException(SDKException.ErrorType.SERVER, exception.getMessage());
        }

    }

    /**
     * 根据字节数据生成对象
     *
     * @param data the data to be parsed
     * @return Object
     */
    protected abstract T bindData(byte[] data) throws SDKException;

    /**
     * check the state of the request<br>
     * if the request has been cancelled, an SDKException of type CANCEL is thrown<br>
     * the cancelled is a volatile boolean, see {@linkplain AbstractCallback#cancel()}<br>
     */
    protected void checkIfCancelled() throws SDKException {
        if (isCancelled) {
            throw new SDKException(SDKException.ErrorType.CANCEL, "the request has been cancelled");
        }
    }

    /**
     * Only sets the flag. A running parse notices it at its next check and throws a CANCEL
     * SDKException.
     */
    @Override
    public void cancel() {
        isCancelled = true;
    }

    /**
     * Hook for subclasses to post-process the bound result. The default returns its argument.
     */
    @Override
    public T onPreHandleResult(T t) {
        return t;
    }

}
