/*
 * A StringBody whose content type is application/x-www-form-urlencoded, built either from a ready
 * string or from a map turned into key=value pairs. The charset defaults to UTF-8 and is used both
 * for encoding and as the body's charset.
 */
package com.iflytek.drip.driphttpsdk.request.body;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncodedFormBody extends StringBody {
    public UrlEncodedFormBody(String string) {
        super(string, "application/x-www-form-urlencoded", "UTF-8");
    }

    public UrlEncodedFormBody(String string, String charset) {
        super(string, "application/x-www-form-urlencoded", charset);
    }

    public UrlEncodedFormBody(Map<String, String> parameters) {
        super(handleMapValue(parameters, "UTF-8"), "application/x-www-form-urlencoded", "UTF-8");
    }

    public UrlEncodedFormBody(Map<String, String> parameters, String charset) {
        super(handleMapValue(parameters, charset), "application/x-www-form-urlencoded", charset);
    }

    /**
     * Each key and value is percent-encoded with URLEncoder, pairs are joined by & in the map's
     * iteration order, and a null map gives an empty body; for example {a=1 2, b=x&y} with UTF-8
     * yields a=1+2&b=x%26y.
     */
    private static String handleMapValue(Map<String, String> parameters, String charset) {
        String result = "";
        if (parameters == null) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                //键值对之间以&分隔
                if (!first) {
                    sb.append("&");
                } else {
                    first = false;
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), charset)).append("=")
                            .append(URLEncoder.encode(entry.getValue(), charset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Reports the inherited string, charset and content type fields.
     */
    @Override
    public String toString() {
        return "StringEntity{" +
                "string='" + string + '\'' +
                ", charset='" + charset + '\'' +
                ", contentType='" + contentType + '\'' +
                '}';
    }
}
