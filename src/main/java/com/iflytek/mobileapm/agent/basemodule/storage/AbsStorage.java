/*
 * Folds every ApmData it receives into one running value by calling the subclass's merge. getData
 * exposes that value, and buildData wraps it as a one-element JSON array. clear() drops the value,
 * and flush is left to the subclass.
 */
package com.iflytek.mobileapm.agent.basemodule.storage;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.DataStorage;

import org.json.JSONArray;

/** Folds every item it is given into one sum. */
public abstract class AbsStorage implements DataStorage {

    /**
     * Null until the first addData and again after clear(), so merge must handle a null first
     * argument.
     */
    private Object data;

    protected abstract Object merge(Object data, Object newData);

    public abstract void flush();

    @Override
    public final void addData(ApmData apmData) {
        data = merge(data, apmData);
    }

    @Override
    public final void clear() {
        data = null;
    }

    protected final Object getData() {
        return data;
    }

    protected final JSONArray buildData(Object sum) {
        JSONArray array = new JSONArray();
        // The folded value must be an ApmData; for a null value the asJson call throws.
        array.put(((ApmData) sum).asJson());
        return array;
    }
}
