package com.iflytek.statssdk.upload;

import java.util.Calendar;
import java.util.Random;

/**
 * Keeps uploads out of the first minutes after midnight, when every install starts its day:
 * an upload asked for then waits until the rush is over, plus a random spread.
 */
public final class RealTimeUploadDelay {

    /**
     * Ten minutes after local midnight; also the largest random spread added on top.
     */
    static final long RUSH_MILLIS = 10 * 60 * 1000L;
    private static final Random RANDOM = new Random();

    private RealTimeUploadDelay() {
    }

    /** 0 outside the rush; else the time to its end plus up to a rush's length more. */
    public static long getDelayMillis(long now) {
        long remaining = getRemainingDelay(now);
        // Example: at 00:04 the remaining time is 6 minutes, so the delay is 6 to just under 16
        // minutes.
        return remaining == 0 ? 0 : remaining + (long) (RANDOM.nextDouble() * RUSH_MILLIS);
    }

    /** The time left in the rush, 0 outside it. */
    public static long getRemainingDelay(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Truncating to midnight in the default time zone makes the rush follow the local day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long sinceMidnight = now - calendar.getTimeInMillis();
        return sinceMidnight < RUSH_MILLIS ? RUSH_MILLIS - sinceMidnight : 0;
    }

    /** The wait before the next active-log check: one to two minutes. */
    public static long getDelay() {
        // 60000 plus 0..59999 ms, so the result lies in [60 s, 120 s).
        return 60 * 1000L + RANDOM.nextInt(60 * 1000);
    }

    /** True when at least the interval has passed since the time (either way, if the clock moved back). */
    public static boolean isWithinInterval(long time, long interval) {
        return Math.abs(System.currentTimeMillis() - time) >= interval;
    }
}
