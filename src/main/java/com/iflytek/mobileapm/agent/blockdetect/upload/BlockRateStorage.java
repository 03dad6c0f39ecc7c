/*
 * Keeps one running BlockRateInfo total of block time and block count. merge adds each new record
 * into the stored one and recycles the new record. harvest emits the total tagged "brlog" and
 * resets it for the next period, but only after setEnabled(true). flush leaves the total
 * untouched.
 */
package com.iflytek.mobileapm.agent.blockdetect.upload;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.basemodule.storage.AbsStorage;
import com.iflytek.mobileapm.agent.blockdetect.entity.BlockRateInfo;
import com.iflytek.mobileapm.agent.pool.ObjectCachePool;

public final class BlockRateStorage extends AbsStorage {

    private static final String LOG_TAG = "mobileApm_BlockRateInfoDataStorag";
    /**
     * Defaults to false, so harvest returns null until setEnabled(true) is called.
     */
    private boolean active;

    @Override
    protected final Object merge(Object data, Object newData) {

        BlockRateInfo blockRateInfo = (BlockRateInfo) data;
        BlockRateInfo newBlockRateInfo = (BlockRateInfo) newData;

        // With no stored total yet, the new record itself becomes the total and is not recycled.
        if (blockRateInfo != null) {
            if (newBlockRateInfo != null) {
                if (Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "current blcokRateInfo is " + newBlockRateInfo.describe());
                }
                // Example: a stored blockTime of 120 and blockCount of 2, merged with a new record
                // of 30 and 1, gives 150 and 3. The new record is then recycled because only the
                // stored one is kept.
                blockRateInfo.blockTime = blockRateInfo.blockTime + newBlockRateInfo.blockTime;
                blockRateInfo.blockCount = blockRateInfo.blockCount + newBlockRateInfo.blockCount;
                ObjectCachePool.recycle(newBlockRateInfo);
            }
            return blockRateInfo;
        }

        return newBlockRateInfo;
    }

    private static BlockRateInfo mergeInfo(BlockRateInfo info, BlockRateInfo newInfo) {

        if (info != null) {
            if (newInfo != null) {
                if (Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "current blcokRateInfo is " + newInfo.describe());
                }
                info.blockTime = info.blockTime + newInfo.blockTime;
                info.blockCount = info.blockCount + newInfo.blockCount;
                ObjectCachePool.recycle(newInfo);
            }
            return info;
        }

        return newInfo;
    }

    @Override
    public final HarvestResult harvest() {

        BlockRateInfo sumInfo = (BlockRateInfo) getData();
        HarvestResult harvestResult;
        if (!active) {
            return null;
        }

        if (sumInfo != null) {
            harvestResult = HarvestResult.obtain("brlog", buildData(sumInfo));
            // The same object stays stored and is reset only after the result has been built from
            // it, so the next period starts over on that instance.
            sumInfo.reset();
            return harvestResult;
        }

        // With no stored total, a pooled instance still produces a "brlog" result and is handed
        // back to the pool right after building.
        sumInfo = ObjectCachePool.obtain(BlockRateInfo.class);

        harvestResult = HarvestResult.obtain("brlog", buildData(sumInfo));
        ObjectCachePool.recycle(sumInfo);

        return harvestResult;
    }

    @Override
    public final void flush() {

    }

    public final void setEnabled(boolean enabled) {
        active = enabled;
    }
}
