/*
 * Detects blocks of the main thread by installing itself as the main Looper's message-logging
 * Printer. The Looper prints a line before and after each message. The start line records the time
 * and schedules a stack sample at 4/5 of the threshold. The end line cancels the sample and passes
 * the elapsed time to onDispatched. A dispatch of at least 500 ms produces a BlockInfo carrying
 * the sampled stack and a BlockRateInfo with count 1; both come from the object pool and go onto
 * the task queue. start and stop install and remove the Printer and turn the rate storage on and
 * off.
 */
package com.iflytek.mobileapm.agent.blockdetect;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.iflytek.mobileapm.agent.basemodule.AbsApmModule;
import com.iflytek.mobileapm.agent.blockdetect.entity.BlockInfo;
import com.iflytek.mobileapm.agent.blockdetect.entity.BlockRateInfo;
import com.iflytek.mobileapm.agent.blockdetect.upload.BlockInfoHarvest;
import com.iflytek.mobileapm.agent.blockdetect.upload.BlockRateStorage;
import com.iflytek.mobileapm.agent.control.ApmThreads;
import com.iflytek.mobileapm.agent.control.TaskQueue;
import com.iflytek.mobileapm.agent.keys.DataKeys;
import com.iflytek.mobileapm.agent.keys.StorageKeys;
import com.iflytek.mobileapm.agent.pool.ObjectCachePool;

/**
 * Main-thread block detection ("mbd"): times each message the main looper dispatches; one that
 * takes at least the threshold is a block, reported with the main thread's stack as it was
 * while blocked, and counted in the block rate.
 */
public final class BlockApmModule extends AbsApmModule implements Printer {

    static final long DEFAULT_THRESHOLD_MS = 500;

    /**
     * Kept as a field so that start, stop and updateStrategy toggle the same instance that onInit
     * registers.
     */
    private final BlockRateStorage rateStorage = new BlockRateStorage();
    private long dispatchStart;
    /**
     * Written by the sampler on the loop handler and read on the main thread in onDispatched,
     * hence volatile.
     */
    private volatile String blockStack;

    private final Runnable stackSampler = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            // Samples the main thread from outside, while it may still be inside the slow message.
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append(element).append('\n');
            }
            blockStack = sb.toString();
        }
    };

    @Override
    public void onInit() {
        addStorage(StorageKeys.KEY_BLOCK_STACK, new BlockInfoHarvest());
        addStorage(StorageKeys.KEY_BLOCK_RATE, rateStorage);
    }

    @Override
    public void start() {
        // The rate storage is enabled before the Printer goes in, so the first block is counted.
        rateStorage.setEnabled(true);
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void stop() {
        Looper.getMainLooper().setMessageLogging(null);
        // Drops a sample that may still be pending from a dispatch that was cut off by removing
        // the Printer.
        ApmThreads.getLoopHandler().removeCallbacks(stackSampler);
        rateStorage.setEnabled(false);
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public void setRunning(boolean isRunning) {
        updateRunning(isRunning);
    }

    @Override
    public void updateStrategy(Bundle bundle) {
        if (bundle != null) {
            // A strategy without this key turns the rate storage on; a null bundle leaves it
            // unchanged.
            rateStorage.setEnabled(bundle.getBoolean(DataKeys.KEY_BLOCK_INFO, true));
        }
    }

    /** The looper prints ">>>>> Dispatching" before and "<<<<< Finished" after each message. */
    @Override
    public void println(String line) {
        if (line.startsWith(">>>>>")) {
            dispatchStart = SystemClock.uptimeMillis();
            // Clears the previous message's stack, so a message that finishes before the sample
            // reports no stack.
            blockStack = null;
            // Samples at 500 * 4 / 5 = 400 ms into the dispatch, so any message reaching the 500
            // ms threshold has usually been sampled by then.
            ApmThreads.getLoopHandler().postDelayed(stackSampler, DEFAULT_THRESHOLD_MS * 4 / 5);
        } else if (line.startsWith("<<<<<")) {
            // Cancels the sample if the message finishes before it runs.
            ApmThreads.getLoopHandler().removeCallbacks(stackSampler);
            onDispatched(SystemClock.uptimeMillis() - dispatchStart);
        }
    }

    void onDispatched(long costMs) {
        // The threshold is inclusive; for example, 499 ms is ignored and 500 ms is reported.
        if (costMs < DEFAULT_THRESHOLD_MS) {
            return;
        }
        // Both records are pooled objects, so the fields are set fresh on each one; recycle clears
        // them for reuse.
        BlockInfo info = ObjectCachePool.obtain(BlockInfo.class);
        info.timestamp = System.currentTimeMillis();
        info.blockTime = costMs;
        info.stack = blockStack;
        TaskQueue.enqueue(info);
        BlockRateInfo rate = ObjectCachePool.obtain(BlockRateInfo.class);
        rate.blockTime = costMs;
        // Each rate record stands for one block; for example, a 720 ms dispatch gives blockTime
        // 720 and blockCount 1.
        rate.blockCount = 1;
        TaskQueue.enqueue(rate);
    }
}
