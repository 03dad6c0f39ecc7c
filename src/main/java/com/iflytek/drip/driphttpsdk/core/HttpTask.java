/*
 * Runs one Request on the calling thread. It opens the connection, lets the callback parse it, and
 * retries timeouts while the retry policy allows, then delivers the outcome. For ASYNC requests
 * delivery is posted to a shared Handler on the main looper, and otherwise callbacks run on the
 * executing thread. Delivery marks the request completed and removes it from RequestManager before
 * calling onSuccess, onFailure or the global exception listener.
 */
package com.iflytek.drip.driphttpsdk.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.interfaces.OnGlobalExceptionListener;
import com.iflytek.drip.driphttpsdk.log.LiteHttpLog;
import com.iflytek.drip.driphttpsdk.request.Request;
import com.iflytek.drip.driphttpsdk.request.RequestManager;
import com.iflytek.drip.driphttpsdk.response.Response;

import java.net.HttpURLConnection;

/**
 * 任务代理类
 */
public class HttpTask implements Runnable {

    private Request request;

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static InternalHandler sHandler;

    public HttpTask(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        // result is either a Response or an SDKException, and handleResult tells them apart by
        // type.
        Object result = performRequest();
        if(request.getExecuteMethod() == Request.ExecuteMethod.ASYNC) {
            postResult(result);
        }else{
            handleResult(result);
        }

    }

    /**
     * 请求，解析结果，处理重试
     *
     * @return the result of the request.
     */
    private Object performRequest() {
        Object result = null;
        boolean failed = true;
        // Loops only while failed is true, which happens only for a TIMEOUT that the retry policy
        // accepts. Success, any other SDKException and any other Throwable all end the loop. A
        // timeout followed by a successful attempt ends with the second attempt's Response.
        do {
            try {
                HttpURLConnection connection = HttpConnections.createConnection(request);
                Response response = request.getCallback().parse(connection);
                result = response;
                failed = false;
            } catch (SDKException exception) {
                // The latest exception is kept in result, so when the policy declines a retry,
                // that exception is what gets delivered.
                result = exception;
                failed = exception.errorType == SDKException.ErrorType.TIMEOUT && attemptRetryOnException(exception) ? true : false;
            } catch (Throwable th) {
                LiteHttpLog.e(LiteHttpLog.Tag, "unknown exception " + th.toString());
                // Unchecked failures, such as runtime exceptions thrown from the callback, are
                // wrapped as UNKNOWN and never retried.
                result = new SDKException(SDKException.ErrorType.UNKNOWN, th.getMessage());
                failed = false;
            }
        } while (failed);
        return result;
    }


    @SuppressWarnings("unused")
    private void onProgressUpdate(Integer... values) {
    }

    private void handleResult(Object result) {
        // The request is marked completed and removed from the manager before any callback runs.
        request.setCompleted(true);
        RequestManager.getInstance().removeSingleRequest(request);
        if (result instanceof SDKException) {
            // Cancellation bypasses the global listener and goes straight to onFailure.
            if (((SDKException) result).errorType == SDKException.ErrorType.CANCEL) {
                LiteHttpLog.d(LiteHttpLog.Tag, "the request has been cancelled");
                request.getCallback().onFailure((SDKException) result);
            } else {
                //回调请求失败
                if (request.getOnGlobalExceptionListener() != null) {
                    OnGlobalExceptionListener listener = request.getOnGlobalExceptionListener().get();
                    // The global listener gets the error first. Returning true consumes it, while
                    // returning false, or a listener that has been collected, passes it on to the
                    // callback.
                    if (listener == null || !listener.handleException((SDKException) result)) {
                        request.getCallback().onFailure((SDKException) result);
                    }
                } else {
                    request.getCallback().onFailure((SDKException) result);
                }
            }
        } else {
            //回调请求成功
            Response response = (Response) result;
            // Response is used raw, so getResult is handed to onSuccess as an untyped value.
            request.getCallback().onSuccess(response.getResult(), response);
        }
    }

    private void publishProgress(Integer... values) {
        getHandler().obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult(this, values)).sendToTarget();
    }

    private void postResult(Object result) {
        // The result is wrapped in a one-element array, and InternalHandler reads element 0 on the
        // main thread.
        getHandler().obtainMessage(MESSAGE_POST_RESULT, new TaskResult(this, result)).sendToTarget();
    }

    private boolean attemptRetryOnException(SDKException error) {
        // Consulted only for TIMEOUT errors. A true result means another attempt is made.
        boolean result = request.getRetryPolicy().retry(error);
        if (result) {
            LiteHttpLog.v(LiteHttpLog.Tag, "Timeout! Attempt retry!");
        }
        return result;
    }

    /**
     * Creates the single shared handler on first use. The lock makes concurrent first calls share
     * one instance.
     */
    private static Handler getHandler() {
        synchronized (AsyncTask.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }


    @SuppressWarnings({"RawUseOfParameterizedType"})
    private static class InternalHandler extends Handler {
        // Bound to the main looper, so messages handled here run on the main thread whichever
        // thread posted them.
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            TaskResult obj = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    obj.mTask.handleResult(obj.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    obj.mTask.onProgressUpdate((Integer[]) obj.mData);
                    break;
            }
        }
    }

    /**
     * Pairs a task with its varargs payload, so the one static handler can route each message back
     * to the right task.
     */
    private static class TaskResult<Data> {
        final HttpTask mTask;
        final Data[] mData;

        TaskResult(HttpTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
