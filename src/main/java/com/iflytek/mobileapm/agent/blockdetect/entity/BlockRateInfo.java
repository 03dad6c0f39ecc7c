/*
 * Describes block statistics as a pooled, recyclable ApmData record: a block count and the total
 * block time in milliseconds. It shares the name used by BlockInfo, but its key routes it to the
 * block-rate storage and it is typed as statistical. asJson writes the two totals, describe gives
 * a short text form, and reset and recycle zero both.
 */
package com.iflytek.mobileapm.agent.blockdetect.entity;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.ApmDataType;
import com.iflytek.mobileapm.agent.keys.StorageKeys;
import com.iflytek.mobileapm.agent.pool.Recyclable;

import org.json.JSONException;
import org.json.JSONObject;

/** Main-thread blocks counted over a period: their number and total time. */
public final class BlockRateInfo implements ApmData, Recyclable {

    public long blockTime;
    public int blockCount;

    @Override
    public String getKey() {
        // The same constant that BlockApmModule uses to register the rate storage, so these
        // records reach that storage and not the stack harvest.
        return StorageKeys.KEY_BLOCK_RATE;
    }

    @Override
    public String getName() {
        return "mbd";
    }

    @Override
    public ApmDataType getType() {
        return ApmDataType.STATISTICAL;
    }

    @Override
    public JSONObject asJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(StorageKeys.KEY_TOTAL_TIME, blockTime);
            json.put(StorageKeys.KEY_COUNT, blockCount);
        } catch (JSONException e) {
            // plain values only
        }
        return json;
    }

    public String describe() {
        // For example, 3 blocks totalling 1500 ms read "3 blocks, 1500 ms".
        return blockCount + " blocks, " + blockTime + " ms";
    }

    public void reset() {
        blockTime = 0;
        blockCount = 0;
    }

    @Override
    public void recycle() {
        // A recycled instance starts again at zero blocks and zero time.
        reset();
    }
}
