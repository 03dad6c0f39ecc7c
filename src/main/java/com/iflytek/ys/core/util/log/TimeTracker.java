/*
 * Measures elapsed wall-clock time in two independent ways. The first is a process-wide stack of
 * tagged start times, where each end() pops the span from the most recent begin(), so nested spans
 * pair last-in first-out. The second is a single start timestamp kept in shared preferences, so
 * another process or a later run can read it.
 */
package com.iflytek.ys.core.util.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Stack;

/**
 * 时间消耗跟踪工具。
 */
public class TimeTracker {
    private static final String KEY_TIME_TRACKER_SHARED_PREF = "KEY_TIME_TRACKER_SHARED_PREF";
    private static final String KEY_MULTI_DEX_PROCESS_START_TIME = "KEY_MULTI_DEX_PROCESS_START_TIME";

    private static class Usage {
        private String mTag;
        private long mStartTime;

        public String getTag() {
            return mTag;
        }

        public void setTag(String tag) {
            mTag = tag;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }

        @Override
        public String toString() {
            // Reads the clock again when formatted, just before end() takes its own reading, so
            // the logged usage can be a millisecond or so below the returned value.
            long endTime = System.currentTimeMillis();
            long usage = endTime - mStartTime;
            return "[" + mTag + "] startTime = " + mStartTime + ", endTime = " + endTime + ", time usage = " + usage;
        }
    }

    private static final String TAG = "Ra_TimeTracker";
    /**
     * Every access is synchronized on the stack itself, so a push, or the isEmpty check followed
     * by pop, cannot interleave across threads.
     */
    private static final Stack<Usage> sTimeUsageStack = new Stack<Usage>();

    public static void markRealStartTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_TIME_TRACKER_SHARED_PREF, Context.MODE_MULTI_PROCESS);
        // commit() writes synchronously, so the value is stored before this returns.
        // MODE_MULTI_PROCESS makes other processes reload the file when they open it.
        preferences.edit().putLong(KEY_MULTI_DEX_PROCESS_START_TIME, System.currentTimeMillis()).commit();
    }

    public static long getRealStartTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_TIME_TRACKER_SHARED_PREF, Context.MODE_MULTI_PROCESS);
        // Returns -1 when no start time was marked or it has been cleared.
        return preferences.getLong(KEY_MULTI_DEX_PROCESS_START_TIME, -1);
    }

    public static void clearRealStartTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                KEY_TIME_TRACKER_SHARED_PREF, Context.MODE_MULTI_PROCESS);
        preferences.edit().remove(KEY_MULTI_DEX_PROCESS_START_TIME).commit();
    }

    /**
     * 开始跟踪一段时间的时间消耗。
     *
     * @param tag 跟踪唯一标识。
     */
    public static void begin(String tag) {
        // Nothing is pushed for a null or empty tag, so the matching end() pops an older span, or
        // returns 0 if none is left.
        if (TextUtils.isEmpty(tag)) {
            Log.d(TAG, "begin() tag is empty");
            return;
        }
        Usage usage = new Usage();
        usage.setTag(tag);
        usage.setStartTime(System.currentTimeMillis());
        synchronized (sTimeUsageStack) {
            sTimeUsageStack.push(usage);
        }
    }

    /**
     * 结束时间消耗跟踪，输出消耗的时间到日志。
     *
     * @return 返回耗时（毫秒）。
     */
    public static long end() {
        long usage = 0;
        synchronized (sTimeUsageStack) {
            if (sTimeUsageStack.isEmpty()) {
                Log.d(TAG, "end() sTimeUsageStack is empty");
                return 0;
            }
            // Pops the latest span: begin("a"), begin("b"), end(), end() returns b's time first,
            // then a's.
            Usage u = sTimeUsageStack.pop();
            Log.d(TAG, "end() usage = " + u);
            long endTime = System.currentTimeMillis();
            usage = endTime - u.getStartTime();
        }
        return usage;
    }
}
