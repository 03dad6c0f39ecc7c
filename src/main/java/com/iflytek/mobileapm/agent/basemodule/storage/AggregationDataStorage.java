/*
 * Keeps one aggregate object per string key. Aggregation happens in the subclass's store, which
 * addData forwards to, and store uses getAggregate and putAggregate. getAggregates and toPayload
 * turn the stored aggregates into a JSON array. clear() empties the map, and reset is left to the
 * subclass.
 */
package com.iflytek.mobileapm.agent.basemodule.storage;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.DataStorage;

import org.json.JSONArray;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps one aggregate per key. */
public abstract class AggregationDataStorage implements DataStorage {

    /**
     * LinkedHashMap keeps keys in first-insertion order, so payloads list aggregates in that
     * order; putting a key again keeps its place.
     */
    private final Map<String, Object> aggregates = new LinkedHashMap<String, Object>();

    public abstract void store(ApmData apmData);

    public abstract void reset();

    @Override
    public final void addData(ApmData apmData) {
        store(apmData);
    }

    @Override
    public final void clear() {
        aggregates.clear();
    }

    protected final Object getAggregate(String key) {
        return aggregates.get(key);
    }

    protected final void putAggregate(String key, Object aggregate) {
        aggregates.put(key, aggregate);
    }

    protected final boolean isEmpty() {
        return aggregates.isEmpty();
    }

    protected final Collection<Object> getAggregates() {
        // A live view of the map, so it reflects later puts and a clear().
        return aggregates.values();
    }

    protected final JSONArray toPayload(Collection<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            // Each aggregate must be an ApmData at runtime, or this cast throws.
            array.put(((ApmData) item).asJson());
        }
        return array;
    }
}
