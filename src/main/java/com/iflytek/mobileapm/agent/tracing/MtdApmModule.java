package com.iflytek.mobileapm.agent.tracing;

import android.os.Bundle;

import com.iflytek.mobileapm.agent.basemodule.AbsApmModule;
import com.iflytek.mobileapm.agent.control.ApmThreads;
import com.iflytek.mobileapm.agent.tracing.aggregation.MethodAggregationStorage;
import com.iflytek.mobileapm.agent.tracing.aggregation.MetricStorage;
import com.iflytek.mobileapm.agent.tracing.data.MethodTraceData;

/**
 * Method timing ("mmtc"): while started, each call that {@link MethodTraceMachine} times is added
 * to the aggregate of its method, and calls longer than a frame are also kept one by one.
 */
public final class MtdApmModule extends AbsApmModule {

    /** A call longer than this, in ms, is kept as its own record. */
    static final double SLOW_CALL_MS = 16;

    /**
     * Read from any instrumented thread, hence volatile.
     */
    private static volatile MtdApmModule active;

    @Override
    public void onInit() {
        addStorage(MethodTraceData.KEY, new MethodAggregationStorage());
        addStorage(TraceRecord.KEY, new MetricStorage());
    }

    @Override
    public void start() {
        active = this;
    }

    @Override
    public void stop() {
        // Only clears itself, so a later instance that started is not cleared by an earlier one
        // stopping.
        if (active == this) {
            active = null;
        }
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
    }

    /** Records a finished call; the storages are only touched on the writer thread. */
    static void record(final String name, final long timestamp, final double millis) {
        // Read once, so a stop between the check and the post cannot null it. A call already
        // posted is still added after a stop.
        final MtdApmModule module = active;
        if (module == null) {
            return;
        }
        ApmThreads.getWriterHandler().post(new Runnable() {
            @Override
            public void run() {
                module.addData(new MethodTraceData(name, millis));
                // Strictly greater: a call of exactly 16 ms is only aggregated.
                if (millis > SLOW_CALL_MS) {
                    module.addData(new TraceRecord(name, timestamp, millis));
                }
            }
        });
    }
}
