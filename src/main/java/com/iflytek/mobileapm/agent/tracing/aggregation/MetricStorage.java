/*
 * Keeps trace records in a list and reports them as one "metriclog" result on harvest, clearing
 * the list afterwards; reset discards them without reporting.
 */
package com.iflytek.mobileapm.agent.tracing.aggregation;

import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.basemodule.storage.ListDataStorage;
import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.tracing.TraceRecord;

/**
 * Metric数据汇聚存储类
 */
public final class MetricStorage extends ListDataStorage {

    @Override
    protected final ApmData convert(ApmData apmData) {
        // The cast throws ClassCastException for any ApmData that is not a TraceRecord.
        return (TraceRecord) apmData;
    }

    @Override
    public final HarvestResult harvest() {
        HarvestResult result = null;
        // Returns null when the list is empty.
        if (!isEmpty()) {
            result = HarvestResult.obtain("metriclog", toPayload(getData()));
            clear();
        }
        return result;
    }

    @Override
    public final void reset() {
        clear();
    }

    private static TraceRecord asTraceRecord(TraceRecord record) {
        return record;
    }

}
