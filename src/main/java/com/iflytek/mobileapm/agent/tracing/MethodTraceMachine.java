package com.iflytek.mobileapm.agent.tracing;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Times instrumented methods: each enterMethod is closed by the next exitMethod of the same
 * thread, and the call goes to the method timing module when it runs.
 */
public final class MethodTraceMachine {

    /**
     * One stack per thread, so calls on different threads never close each other.
     */
    private static final ThreadLocal<ArrayDeque<Object[]>> CALLS = new ThreadLocal<ArrayDeque<Object[]>>() {
        @Override
        protected ArrayDeque<Object[]> initialValue() {
            return new ArrayDeque<Object[]>();
        }
    };

    private MethodTraceMachine() {
    }

    public static void enterMethod(String name) {
        // elapsedRealtimeNanos times the call and is not moved by clock changes. currentTimeMillis
        // gives the wall-clock start.
        CALLS.get().push(new Object[]{name, SystemClock.elapsedRealtimeNanos(), System.currentTimeMillis()});
    }

    public static void exitMethod() {
        // Takes the most recent enter of this thread. An exit without an enter does nothing.
        Object[] call = CALLS.get().poll();
        if (call != null) {
            // Example: 2,500,000 ns gives 2.5 ms.
            double millis = (SystemClock.elapsedRealtimeNanos() - (Long) call[1]) / 1000000.0;
            MtdApmModule.record((String) call[0], (Long) call[2], millis);
        }
    }
}
