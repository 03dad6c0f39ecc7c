/*
 * Builds a record of a failed HTTP request from its URL, error code, response body and
 * caller-supplied extras. The only way to get one is create, which formats the URL, fills the
 * extras map, and captures a filtered stack trace of the calling thread. Frames from the agent's
 * own package and from the stack-capture calls themselves are dropped, so the trace starts at
 * application code. At most ApmFacade.getVersionCode() frames are kept. Getters expose the stored
 * values; the setters are private, so fields change only during create.
 */
package com.iflytek.mobileapm.agent.event.http;

import com.iflytek.mobileapm.agent.facade.ApmFacade;
import com.iflytek.mobileapm.agent.event.AgentEvent;
import com.iflytek.mobileapm.agent.event.EventType;
import com.iflytek.mobileapm.agent.utils.DoubleFormatter;

import java.util.Map;

public final class HttpErrorEvent extends AgentEvent {

    private static final String PACKAGE_PREFIX = "com.iflytek.mobileapm";
    private static final String VM_STACK_CLASS = "dalvik.system.VMStack";
    private static final String GET_THREAD_STACK_TRACE = "getThreadStackTrace";
    private static final String THREAD_CLASS = "java.lang.Thread";
    private static final String GET_STACK_TRACE = "getStackTrace";

    private static final String HTTP_METHOD = "http_method";
    private static final String WAN_TYPE = "wan_type";

    private String url;
    private int errorCode;
    private String stackTrace;
    private String content;
    private Map<String, String> extras;

    /**
     * Uses the URL as the event name and stamps the event with the current wall-clock time, so the
     * timestamp marks creation, not when the request began.
     */
    private HttpErrorEvent(String url, int errorCode) {
        super(EventType.HttpError);
        this.url = url;
        String tmp = url;
        setName(tmp);
        this.errorCode = errorCode;
        setTimestamp(System.currentTimeMillis());
    }


    /**
     * Returns null when DoubleFormatter.format yields null for the URL; otherwise returns a fully
     * populated event. The extras map must be non-null because it is written to before it is
     * stored, and the caller's map itself is changed and kept.
     */
    public static HttpErrorEvent create(final String url, String httpMethod,
                                        final int errorCode, final String responseData, Map<String, String> extras) {
        final String finalUrl = DoubleFormatter.format(url);

        if (null == finalUrl) {
            return null;
        }

        final HttpErrorEvent event = new HttpErrorEvent(finalUrl, errorCode);

        // These two entries overwrite any existing values under the same keys in the caller's map.
        extras.put(HTTP_METHOD, httpMethod);
        extras.put(WAN_TYPE, ApmFacade.getUserId());

        event.prepare();

        StringBuilder stackBuilder = new StringBuilder();
        // The trace is taken on the calling thread, so it shows the code that reported the error
        // only when create runs on that thread.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        int stackDepth = 0;
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement ste = stackTrace[i];
            String className = ste.getClassName();
            String methodName = ste.getMethodName();
            boolean isNeedIgnore = false;
            // Skips agent frames and the frames that Thread.getStackTrace or
            // VMStack.getThreadStackTrace add on top of the stack.
            if (className.startsWith(PACKAGE_PREFIX)) {
                isNeedIgnore = true;
            } else if (className.startsWith(VM_STACK_CLASS) && methodName.startsWith(GET_THREAD_STACK_TRACE)) {
                isNeedIgnore = true;
            } else if (className.startsWith(THREAD_CLASS) && methodName.startsWith(GET_STACK_TRACE)) {
                isNeedIgnore = true;
            }
            if (!isNeedIgnore) {
                stackBuilder.append(ste.toString());
                if (i <= stackTrace.length - 1) {
                    stackBuilder.append("\n");
                }
                stackDepth++;
                // The count is checked after a frame is appended, so at least one kept frame
                // always appears. For example, a limit of 3 keeps the first three frames that pass
                // the filter, and a limit of 0 still keeps one.
                if (stackDepth >= ApmFacade.getVersionCode()) {
                    break;
                }
            }
        }


        event.setStackTrace(stackBuilder.toString());

        event.setContent(responseData);
        event.setExtras(extras);

        return event;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private void setContent(String content) {
        this.content = content;
    }

    private void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    private void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Returns the newline-separated frames captured in create, not a Throwable-style trace.
     */
    public final String getStackTrace2() {
        return this.stackTrace;
    }

    public final Map<String, String> getExtras() {
        return this.extras;
    }

    /**
     * Performs the same filtered, depth-limited capture as the loop inside create, using
     * isAppFrame as the filter.
     */
    private static String captureStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int stackDepth = 0;

        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement ste = stackTrace[i];
            if (!isAppFrame(ste)) {
                sb.append(ste.toString());
                if (i <= stackTrace.length - 1) {
                    sb.append("\n");
                }
                stackDepth++;
                if (stackDepth >= ApmFacade.getVersionCode()) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * True means the frame is skipped: agent classes plus the two stack-capture methods, matched
     * by prefix on class and method name.
     */
    private static boolean isAppFrame(StackTraceElement ste) {
        String className = ste.getClassName();
        String methodName = ste.getMethodName();
        return (className.startsWith(PACKAGE_PREFIX))
                || (className.startsWith(VM_STACK_CLASS) && methodName.startsWith(GET_THREAD_STACK_TRACE))
                || (className.startsWith(THREAD_CLASS) && methodName.startsWith(GET_STACK_TRACE));
    }
}
