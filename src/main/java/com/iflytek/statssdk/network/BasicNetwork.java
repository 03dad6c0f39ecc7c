/*
 * Sends a request's body as an HTTP POST and returns the response bytes, following 301 and 302
 * redirects by looping with the Location URL stored on the request. performRequest reads its
 * target through NetworkRequest.getUrl, so after setRedirectUrl the next pass posts to the new
 * address. It also resolves and records server IPs for the original and redirect URLs through
 * HttpUtil. Along the way it fires RequestListener callbacks: request start, DNS end, connect end,
 * request end, and then response start from readResponse. A static ProxyConfig, when set, routes
 * later connections through an HTTP proxy, and every failure leaves as a NetworkException.
 */
package com.iflytek.statssdk.network;

import com.iflytek.common.util.io.IOUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.log.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BasicNetwork
{

    /**
     * Shared by every request in the process and read at each connection attempt, so a change
     * applies from the next loop pass or request.
     */
    private static ProxyConfig proxyConfig;

    /**
     * Passing null returns later requests to direct connections without a proxy.
     */
    public static void setProxyConfig(ProxyConfig pc)
    {
        proxyConfig = pc;
    }

    /**
     * 执行Post操作，遇到重定向时继续请求新的地址
     */
    public static byte[] performRequest(NetworkRequest request) throws NetworkException
    {
        HttpURLConnection conn = null;
        String url = null;
        RequestListener listener = request.getListener();
        if (listener != null)
        {
            listener.onRequestStart(request);
        }

        try
        {
            // Each pass makes one connection, and only a 301 or 302 response starts another pass.
            // The loop otherwise ends by returning bytes or throwing.
            while (true)
            {
                url = request.getUrl();
                URL realUrl = new URL(url);
                // HttpUtil returns null when the lookup fails, so a failed lookup is tried again,
                // and onDnsEnd fires again, on the next redirect pass.
                if (request.getOriginalIp() == null)
                {
                    request.setOriginalIp(HttpUtil.getServerIp(request.getOriginalUrl()));
                    if (listener != null)
                    {
                        listener.onDnsEnd(request);
                    }
                }

                // The redirect IP is looked up only while it is still null, so once a lookup
                // succeeds it is not repeated for this request.
                if (request.getRedirectUrl() != null && request.getRedirectIp() == null)
                {
                    request.setRedirectIp(HttpUtil.getServerIp(request.getRedirectUrl()));
                }

                if (proxyConfig == null)
                {
                    conn = (HttpURLConnection) realUrl.openConnection();
                }
                else
                {
                    // The authorization string is sent as the Proxy-Authorization header value
                    // exactly as stored in the config.
                    InetSocketAddress socketAddr = new InetSocketAddress(proxyConfig.host, proxyConfig.port);
                    Proxy p = new Proxy(Proxy.Type.HTTP, socketAddr);
                    conn = (HttpURLConnection) realUrl.openConnection(p);
                    if (proxyConfig.authorization != null)
                    {
                        conn.setRequestProperty("Proxy-Authorization", proxyConfig.authorization);
                    }
                }

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.addRequestProperty("Content-Type", "binary/octet-stream");
                conn.setConnectTimeout(30000); // 30秒超时
                conn.setReadTimeout(60000); // 60秒超时

                byte[] body = request.getRequestBody();
                if (body != null)
                {
                    if (Logging.isDebugLogging())
                    {
                        SdkLog.debug("BasicNetwork", "post | postBody.length = " + body.length);
                    }
                    // getOutputStream opens the connection, so onConnectEnd only fires for a
                    // non-null body.
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    if (listener != null)
                    {
                        listener.onConnectEnd(request);
                    }

                    dos.write(body);
                    dos.close();
                }

                // getResponseCode sends the request if it has not been sent yet. For a null body,
                // this is where the connection opens.
                int resCode = conn.getResponseCode();

                // Only the first value of each header is kept. HttpURLConnection reports the
                // status line under a null key, and that entry is skipped.
                Map<String, String> headers = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
                {
                    if (header.getKey() != null && !header.getValue().isEmpty())
                    {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                // onRequestEnd fires before the body is read. It receives the Content-Type value,
                // or null if the header is absent.
                if (HttpURLConnection.HTTP_OK == resCode)
                {
                    if (listener != null)
                    {
                        listener.onRequestEnd(request, headers.get("Content-Type"));
                    }
                    InputStream inputStream = conn.getInputStream();
                    byte[] bytes = readResponse(request, inputStream);

                    // A 200 response with a null or empty body counts as a failure, with error
                    // code 801703 and type 3.
                    if (bytes != null && bytes.length > 0)
                    {
                        return bytes;
                    }

                    throw new NetworkException(801703, 3, "get bytes from response is empty");
                }

                // 看是否是重定向状态码
                if ((HttpURLConnection.HTTP_MOVED_PERM == resCode) || (HttpURLConnection.HTTP_MOVED_TEMP == resCode))
                {
                    // url发生重定向
                    String strRedirect = headers.get("Location");
                    // If Location is missing, redirectUrl becomes null, so getUrl falls back and
                    // the next pass posts to the original URL again.
                    if (Logging.isDebugLogging())
                    {
                        SdkLog.info("BasicNetwork", request.getOriginalUrl() + " redirect to " + strRedirect);
                    }
                    request.setRedirectUrl(strRedirect);
                    continue;
                }

                // Any other status, including other 2xx and 3xx codes, fails with code 801702 and
                // type 2.
                throw new NetworkException(801702, 2, "http status code:" + resCode);
            }
        }
        catch (NetworkException ne)
        {
            // Rethrown unchanged so the codes set above are not replaced by the generic wrapping
            // below.
            throw ne;
        }
        catch (Throwable e)
        {
            if (Logging.isDebugLogging())
            {
                SdkLog.error("BasicNetwork", "post error", e);
            }
            // Every other throwable, such as a malformed URL, a timeout or an IOException, becomes
            // code 801702 and type 1 through the wrapping constructor.
            throw new NetworkException(e);
        }
    }


    /**
     * 解析响应数据
     */
    private static byte[] readResponse(NetworkRequest request, InputStream its) throws IOException
    {
        // Reads the stream to its end in chunks of up to 1024 bytes. onResponseStart fires on the
        // first chunk only, guarded by the request's one-way started flag, and not at all if the
        // stream is empty.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = its.read(buffer)) != -1)
        {
            if (!request.isStarted())
            {
                request.markStarted();
                final RequestListener listener = request.getListener();
                if (listener != null)
                {
                    listener.onResponseStart(request);
                }
            }
            bos.write(buffer, 0, len);
        }

        // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
        // returns every byte read.
        IOUtils.closeQuietly(bos);
        IOUtils.closeQuietly(its);

        return bos.toByteArray();
    }
}
