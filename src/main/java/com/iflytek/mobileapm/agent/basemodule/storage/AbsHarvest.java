/*
 * Stores items for a harvest-style storage: each ApmData is turned into a T by the subclass's
 * castData, and non-null results are appended to one list. Subclasses read the list with getData
 * and isEmpty, turn items into a JSON array with buildData, and empty the list with clearData.
 * clear() does not empty the list itself; it calls the subclass's flush.
 */
package com.iflytek.mobileapm.agent.basemodule.storage;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.DataStorage;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Keeps each item it is given until harvested. */
public abstract class AbsHarvest<T> implements DataStorage {

    private final List<T> data = new ArrayList<T>();

    protected abstract T castData(ApmData data);

    public abstract void flush();

    @Override
    public final void addData(ApmData apmData) {
        T item = castData(apmData);
        // A null from castData means the item is dropped.
        if (item != null) {
            data.add(item);
        }
    }

    @Override
    public final void clear() {
        // The list is left to flush to deal with; the list is emptied only if flush calls
        // clearData.
        flush();
    }

    protected final List<T> getData() {
        return data;
    }

    protected final boolean isEmpty() {
        return data.isEmpty();
    }

    protected final void clearData() {
        data.clear();
    }

    protected final JSONArray buildData(List<T> items) {
        JSONArray array = new JSONArray();
        for (T item : items) {
            // Every item must also be an ApmData at runtime; otherwise this cast throws
            // ClassCastException.
            array.put(((ApmData) item).asJson());
        }
        return array;
    }
}
