/*
 * Folds method trace samples into one running aggregate per method and hands them off as a single
 * batch. store builds a key for each sample, creates the aggregate the first time that key
 * appears, then adds the sample's value and count and raises the max. harvest turns the collected
 * aggregates into an "mmlog" result and clears them, while reset clears them without reporting.
 */
package com.iflytek.mobileapm.agent.tracing.aggregation;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.storage.AggregationDataStorage;
import com.iflytek.mobileapm.agent.tracing.data.MethodTraceData;
import com.iflytek.mobileapm.agent.tracing.metric.MethodAggregate;

public final class MethodAggregationStorage extends AggregationDataStorage {
    private static final String TAG = "mobileapm_MtdAggregationDataStora";

    @Override
    public final void store(ApmData apmData) {
        if (apmData instanceof MethodTraceData) {
            MethodTraceData methodTraceData = (MethodTraceData) apmData;
            // Key example: a name "a.B#run" becomes "Method/a.B/run", so every sample of one
            // method lands in the same aggregate.
            String str = "Method/" + methodTraceData.getName().replace("#", "/");
            double value = methodTraceData.getValue();

            MethodAggregate methodAggregate = (MethodAggregate) getAggregate(str);
            if (null == methodAggregate) {
                methodAggregate = new MethodAggregate(methodTraceData, str);
                putAggregate(str, methodAggregate);
            }
            // These run for new and existing aggregates alike, and the max below only ever rises.
            methodAggregate.addValue(value);
            methodAggregate.addCount(methodTraceData.getCount());

            if (methodAggregate.maxValue < methodTraceData.getMaxValue()) {
                methodAggregate.maxValue = methodTraceData.getMaxValue();
            }
        } else {
            // Any other data type is dropped after this log line.
            Logging.d(TAG, "this apmData is not Metric");
        }
    }

    private static String toMethodKey(String methodSignature) {
        String methodKey = "Method/";
        String path = methodSignature.replace("#", "/");
        return methodKey + path;
    }

    @Override
    public final HarvestResult harvest() {
        HarvestResult result = null;
        // Returns null when nothing is stored. Otherwise the store is cleared after the payload is
        // built, so each aggregate is reported only once.
        if (!isEmpty()) {
            result = HarvestResult.obtain("mmlog", toPayload(getAggregates()));
            clear();
        }
        return result;
    }

    @Override
    public final void reset() {
        clear();
    }

}
