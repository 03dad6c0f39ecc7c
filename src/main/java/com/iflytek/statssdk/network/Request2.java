package com.iflytek.statssdk.network;

public abstract class Request2 {

    /**
     * 请求是否被取消
     */
    private boolean canceled = false;

    public final boolean isCanceled()
    {
        return canceled;
    }

    /**
     * Called when a response is received.
     */
    protected abstract void onSuccess(byte[] response);

    /**
     * Called when a request fails.
     */
    protected abstract void onError(NetworkException exception);
}
