/*
 * Describes one main-thread block as a pooled, recyclable ApmData record: when it was seen, how
 * long the dispatch took, and the sampled main-thread stack. Its key routes it to the block-stack
 * storage. It is typed as a problem, and asJson writes the three fields under the storage key
 * constants. recycle clears every field so a pooled instance carries nothing over.
 */
package com.iflytek.mobileapm.agent.blockdetect.entity;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.ApmDataType;
import com.iflytek.mobileapm.agent.keys.StorageKeys;
import com.iflytek.mobileapm.agent.pool.Recyclable;

import org.json.JSONException;
import org.json.JSONObject;

/** One block of the main thread: when, how long, and the main thread's stack during it. */
public final class BlockInfo implements ApmData, Recyclable {

    /**
     * Wall-clock time in milliseconds when the block was reported, not when it started.
     */
    public long timestamp;
    public long blockTime;
    public String stack;

    @Override
    public String getKey() {
        // The same constant that BlockApmModule uses to register the block-info harvest storage.
        return StorageKeys.KEY_BLOCK_STACK;
    }

    @Override
    public String getName() {
        return "mbd";
    }

    @Override
    public ApmDataType getType() {
        return ApmDataType.PROBLEM;
    }

    @Override
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(StorageKeys.KEY_TIME, timestamp);
            json.put(StorageKeys.KEY_WORK_TIME, blockTime);
            // With a null stack, org.json's put removes the entry, so the JSON then has no stack
            // field.
            json.put(StorageKeys.KEY_BLOCK_STACK, stack);
        } catch (JSONException e) {
            // plain values only
        }
        return json;
    }

    @Override
    public void recycle() {
        timestamp = 0;
        blockTime = 0;
        stack = null;
    }

    @Override
    public String toString() {
        // The stack is left out, keeping the string short.
        return "BlockInfo{blockTime=" + blockTime + ", timestamp=" + timestamp + "}";
    }
}
