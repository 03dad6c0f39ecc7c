package com.alnedex.hmreader.app.player;

/**
 * Gives the calls that led to the current point, for crash reports of the player.
 */
public class MethodCallTracer {

    private static final MethodCallTracer INSTANCE = new MethodCallTracer();

    public static MethodCallTracer getInstance() {
        return INSTANCE;
    }

    /**
     * The calling thread's stack, one frame a line, without the tracer's own frames.
     */
    public String getCallStack() {
        StringBuilder builder = new StringBuilder();
        // The trace starts with Thread.getStackTrace and this method. Skipping those classes makes
        // the caller the first line. Any other frame of either class is dropped too.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName()) || className.equals(MethodCallTracer.class.getName())) {
                continue;
            }
            builder.append(element.toString()).append('\n');
        }
        return builder.toString();
    }
}
