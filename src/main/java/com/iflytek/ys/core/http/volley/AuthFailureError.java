/*
 * Always carries error code "-1", the same code NetworkClient reports for IO failures.
 */
package com.iflytek.ys.core.http.volley;

/**
 * 取请求头或请求体失败
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super("-1", message);
    }
}
