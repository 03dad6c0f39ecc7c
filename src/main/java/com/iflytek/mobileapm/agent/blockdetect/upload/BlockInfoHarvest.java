/*
 * Collects buffered BlockInfo records and turns them into one upload result: harvest returns null
 * when nothing is buffered, otherwise builds a HarvestResult tagged "bilog" from every buffered
 * item, then flush returns each record to ObjectCachePool and clears the buffer.
 */
package com.iflytek.mobileapm.agent.blockdetect.upload;

import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.basemodule.storage.AbsHarvest;
import com.iflytek.mobileapm.agent.blockdetect.entity.BlockInfo;
import com.iflytek.mobileapm.agent.pool.ObjectCachePool;

public final class BlockInfoHarvest extends AbsHarvest<BlockInfo> {

    @Override
    protected final BlockInfo castData(ApmData data) {
        return (BlockInfo) data;
    }

    @Override
    public final HarvestResult harvest() {

        if (isEmpty()) {
            return null;
        }

        HarvestResult harvestResult = HarvestResult.obtain("bilog", buildData(getData()));
        // Flush has to run after buildData because it recycles the very BlockInfo objects the
        // result was just built from.
        flush();

        return harvestResult;
    }

    @Override
    public final void flush() {

        if (!isEmpty()) {
            for (BlockInfo blockInfo : getData()) {
                ObjectCachePool.recycle(blockInfo);
            }
        }

        clearData();
    }

    private static BlockInfo castInfo(BlockInfo info) {
        return info;
    }
}
