/*
 * Stores ApmData items in arrival order. Each incoming item passes through the subclass's convert
 * and is appended as returned. toPayload turns a list of items into a JSON array of their asJson
 * forms. clear() empties the list, and reset is left to the subclass.
 */
package com.iflytek.mobileapm.agent.basemodule.storage;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.DataStorage;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Keeps each item it is given, as converted, until harvested. */
public abstract class ListDataStorage implements DataStorage {

    private final List<ApmData> data = new ArrayList<ApmData>();

    protected abstract ApmData convert(ApmData apmData);

    public abstract void reset();

    @Override
    public final void addData(ApmData apmData) {
        // Unlike AbsHarvest, there is no null check here, so whatever convert returns is stored.
        data.add(convert(apmData));
    }

    @Override
    public final void clear() {
        data.clear();
    }

    protected final boolean isEmpty() {
        return data.isEmpty();
    }

    protected final List<ApmData> getData() {
        // Returns the live list, so changes made through it alter what is stored.
        return data;
    }

    protected final JSONArray toPayload(List<ApmData> items) {
        JSONArray array = new JSONArray();
        for (ApmData item : items) {
            array.put(item.asJson());
        }
        return array;
    }
}
