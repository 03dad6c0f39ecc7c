/*
 * Carries a numeric error code and error type with the message so listeners can report a failure.
 * getErrorMessage falls back to, or appends, at most 500 characters of the stack trace.
 */
package com.iflytek.statssdk.network;

import android.util.Log;

public final class NetworkException extends Exception
{
    private int errorCode;
    private int errorType;

    public NetworkException(int errorCode, int errorType, String detailMessage)
    {
        super(detailMessage);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public NetworkException(Throwable e)
    {
        // Wrapping constructor: any other throwable maps to code 801702 and type 1. getMessage
        // then returns the cause's toString, or null if the cause is null.
        super(e);
        errorCode = 801702;
        errorType = 1;
    }

    public final int getErrorCode()
    {
        return errorCode;
    }

    public final String getErrorMessage()
    {
        String errMsg = getMessage();

        // 找不到错误消息
        if (errMsg == null)
        {
            // With no message, the stack trace text, which may itself be null, stands in.
            errMsg = stackTraceText();
        }
        else
        {
            // 消息包含 "app.fqx" 时附加堆栈信息
            if (errMsg.contains("app.fqx"))
            {
                errMsg = errMsg + ":" + stackTraceText();
            }
        }

        return errMsg;
    }

    private String stackTraceText()
    {
        String stackTrace = null;
        try
        {
            stackTrace = Log.getStackTraceString(this);
        } catch (Throwable e)
        {
        }

        // Truncated to the first 500 characters. An exception thrown inside
        // Log.getStackTraceString leaves the result null.
        if (stackTrace != null && stackTrace.length() > 500)
        {
            stackTrace = stackTrace.substring(0, 500);
        }
        return stackTrace;
    }

    /**
     * 获取错误类型
     */
    public final int getErrorType()
    {
        return errorType;
    }
}
