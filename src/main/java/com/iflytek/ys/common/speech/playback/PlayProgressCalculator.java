/*
 * Estimates which character of a synthesized text is being heard, from audio chunks tagged with
 * the byte offset, in the text's encoding, where their text ends. setText fixes the total byte
 * length and builds a byte-offset-to-character table. appendTrunk groups chunks by end offset in
 * arrival order and links each group to its neighbours. getProgress, called as each chunk plays,
 * interpolates a fraction of the text from the chunk's place within its group and maps that
 * fraction back to a character. Chunks are matched by array identity, and each yields a result at
 * most once.
 */
package com.iflytek.ys.common.speech.playback;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.iflytek.ys.core.util.log.Logging;

import java.util.HashMap;
import java.util.Map;

public class PlayProgressCalculator
{

    private static final String TAG = "PlayProgressCalculator";
    /**
     * Divisor used when the estimated chunk count for a group truncates to 0, so progress then
     * moves only slightly within that group.
     */
    private static final int DEFAULT_TRUNK_SIZE = 1500;
    /**
     * Chunks per text byte used for estimates. getProgress overwrites it whenever a previous group
     * can be measured and keeps the last measured value afterwards.
     */
    private static final float DEFAULT_TRUNKS_PER_CED = 2.0f;

    private String text;

    /**
     * Byte length of the text; zero means no usable text, and appendTrunk and getProgress then do
     * nothing.
     */
    private int maxCed;
    /**
     * End offset of the newest group; appendTrunk rejects smaller offsets.
     */
    private int lastCed;
    /**
     * Highest fraction returned so far; a new result must exceed it.
     */
    private float lastProgress;
    private CedInfo lastCedInfo;
    private volatile boolean textEnded;
    private volatile float trunksPerCed = DEFAULT_TRUNKS_PER_CED;
    /**
     * HashMap compares byte[] keys by identity, so lookups need the very array that was appended,
     * not equal content.
     */
    private Map<byte[], TrunkInfo> trunkInfos = new HashMap<byte[], TrunkInfo>();
    private SparseArray<CedInfo> cedInfos = new SparseArray<CedInfo>();
    private SparseIntArray cedIndexMap = new SparseIntArray();

    public synchronized void setText(String text, String charset)
    {
        try
        {
            // An unknown charset or null text throws here, and the catch then clears all state.
            maxCed = text.getBytes(charset).length;
            this.text = text;
            buildCedIndexMap(charset);
            Logging.d(TAG, "setText() mMaxCed = " + maxCed);
        }
        catch (Exception e)
        {
            Logging.d(TAG, "setText()", e);
            reset();
        }
    }

    /**
     * Maps each byte offset inside or at the end of a character's bytes to that character's index.
     * Example: "a中" in a charset with one byte for 'a' and two for '中' gives {1→0, 2→1, 3→1}.
     */
    private void buildCedIndexMap(String charset)
    {
        Logging.d(TAG, "buildCedIndexMap() charset = " + charset);
        try
        {
            char[] chars = text.toCharArray();
            int pos = 0;
            for (int i = 0; i < chars.length; i++)
            {
                String character = String.valueOf(chars[i]);
                int byteLen = character.getBytes(charset).length;
                cedIndexMap.put(pos + byteLen, i);
                // Only offsets strictly after pos are filled, so the start offset of a character
                // stays mapped to the previous character. Offset 0 has no entry, and
                // SparseIntArray.get returns 0 for it.
                for (int j = pos + byteLen - 1; j > pos; j--)
                {
                    cedIndexMap.put(j, i);
                }
                pos += byteLen;
            }
        }
        catch (Exception e)
        {
            Logging.d(TAG, "buildCedIndexMap()", e);
        }
    }

    public synchronized void appendTrunk(byte[] trunk, int ced)
    {
        if (trunk == null)
        {
            Logging.d(TAG, "appendTrunk() trunk can't be null");
            return;
        }

        if (ced < 0)
        {
            Logging.d(TAG, "appendTrunk() ced can't less than 0");
            return;
        }

        Logging.d(TAG, "appendTrunk() trunkLength = " + trunk.length + ", ced = " + ced);

        if (maxCed <= 0)
        {
            Logging.d(TAG, "appendTrunk() text is invalid");
            return;
        }

        // End offsets must be non-decreasing; an equal offset joins the current group.
        if (ced < lastCed)
        {
            Logging.d(TAG, "appendTrunk() ced is illegal");
            return;
        }

        CedInfo cedInfo = cedInfos.get(ced);
        if (cedInfo == null)
        {
            if (lastCedInfo != null)
            {
                // Telling the previous group its successor marks its chunk count as final for
                // getProgress.
                lastCedInfo.setNextCed(ced);
            }

            cedInfo = new CedInfo();
            cedInfo.setCed(ced);
            // lastCed still holds the previous group's end here, because it is only updated at the
            // end of the method. The group's byte range is therefore [lastCed, ced].
            cedInfo.setLastCed(lastCed);
            cedInfo.setTrunkCount(1);
            cedInfos.put(ced, cedInfo);
            lastCedInfo = cedInfo;
        }
        else
        {
            cedInfo.setTrunkCount(cedInfo.getTrunkCount() + 1);
        }

        TrunkInfo trunkInfo = new TrunkInfo();
        trunkInfo.setCed(ced);
        // Zero-based position of this chunk inside its group.
        trunkInfo.setTrunkIndex(cedInfo.getTrunkCount() - 1);
        trunkInfo.setTrunkSize(trunk.length);
        trunkInfos.put(trunk, trunkInfo);

        lastCed = ced;
        Logging.d(TAG, "appendTrunk() trunkInfo = " + trunkInfo + ", cedInfo = " + cedInfo);
    }

    /**
     * After this call, the group ending at maxCed is divided by its real chunk count instead of an
     * estimate.
     */
    public synchronized void markTextEnd()
    {
        textEnded = true;
    }

    /**
     * Returns null for unknown or already-used chunks, when the fraction would not advance, or
     * when it falls outside [0, 1].
     */
    public synchronized ProgressInfo getProgress(byte[] trunk)
    {
        TrunkInfo trunkInfo = trunkInfos.remove(trunk);
        if (trunkInfo == null)
        {
            return null;
        }

        CedInfo cedInfo = cedInfos.get(trunkInfo.getCed());
        if (cedInfo == null || maxCed <= 0)
        {
            return null;
        }

        float cedPercentage = trunkInfo.getCed() * 1.0f / maxCed;
        float lastCedPercentage = cedInfo.getLastCed() * 1.0f / maxCed;
        int lastLastCed = cedInfo.getLastCed();
        // The previous group, used to measure the recent chunks-per-byte rate. The first group's
        // lastCed is 0, which usually has no group, so the rate keeps its last value.
        CedInfo lastCedInfo = cedInfos.get(lastLastCed);
        if (lastCedInfo != null)
        {
            int cedRange = lastLastCed - lastCedInfo.getLastCed();
            if (cedRange == 0)
            {
                cedRange = 1;
            }
            // Example: the previous group spans bytes 0–20 with 4 chunks, giving a rate of 0.2.
            trunksPerCed = lastCedInfo.getTrunkCount() * 1.0f / cedRange;
            Logging.d(TAG, "getProgress() lastTrunksPerCed = " + trunksPerCed);
        }
        // Example: the current group spans 20–40, so at a rate of 0.2 about 4 chunks are expected.
        int estimatedTrunksPerCed = (int) ((cedInfo.getCed() - cedInfo.getLastCed()) * trunksPerCed);
        if (estimatedTrunksPerCed == 0)
        {
            estimatedTrunksPerCed = DEFAULT_TRUNK_SIZE;
        }
        float progress = 0;
        // A group's real count is used once a later group exists, or for the final group after
        // markTextEnd. Otherwise the estimate is used. Example: maxCed 100, group 20–40, estimate
        // 4, second chunk gives 2*(0.4-0.2)/4+0.2 = 0.3.
        if (cedInfo.getCed() != maxCed)
        {
            if (cedInfo.getNextCed() != 0)
            {
                progress = (trunkInfo.getTrunkIndex() + 1) * (cedPercentage - lastCedPercentage)
                        / cedInfo.getTrunkCount() + lastCedPercentage;
            }

            else
            {
                progress = (trunkInfo.getTrunkIndex() + 1) * (cedPercentage - lastCedPercentage)
                        / estimatedTrunksPerCed + lastCedPercentage;
            }
        }

        else if (!textEnded)
        {
            progress = (trunkInfo.getTrunkIndex() + 1) * (cedPercentage - lastCedPercentage)
                    / estimatedTrunksPerCed + lastCedPercentage;
        }

        else
        {
            progress = (trunkInfo.getTrunkIndex() + 1) * (cedPercentage - lastCedPercentage)
                    / cedInfo.getTrunkCount() + lastCedPercentage;
        }

        Logging.d(TAG, "getProgress() originPercent = " + progress + ", ced = " + cedInfo.getCed() + ", lastCed = "
                + cedInfo.getLastCed() + ", nextCed = " + cedInfo.getNextCed() + ", maxCed = " + maxCed
                + ", cedPercent = " + cedPercentage + ", lastCedPercent = " + lastCedPercentage + ", trunkIndex = "
                + trunkInfo.getTrunkIndex() + ", trunkCount = " + cedInfo.getTrunkCount());

        if (progress > lastProgress && progress <= 1 && progress >= 0)
        {
            lastProgress = progress;
        }
        else
        {
            return null;
        }
        ProgressInfo info = new ProgressInfo();

        // Converts the fraction back to a byte offset, truncating: 0.3 of 100 bytes gives offset
        // 30, whose character index is looked up.
        int index = cedIndexMap.get((int) (progress * maxCed));
        if (index > text.length() - 1)
        {
            index = text.length() - 1;
        }
        else if (index < 0)
        {
            index = 0;
        }
        info.setIndex(index);
        return info;
    }

    /**
     * Clears every field so the instance can take a new text; setText also calls it on failure.
     */
    public synchronized void reset()
    {
        Logging.d(TAG, "reset()");
        maxCed = 0;
        lastCed = 0;
        lastProgress = 0;
        text = null;
        lastCedInfo = null;
        textEnded = false;
        trunkInfos.clear();
        cedInfos.clear();
        cedIndexMap.clear();
    }

    /**
     * One run of chunks sharing an end offset. lastCed is the previous group's end, and nextCed is
     * the following group's end, or 0 while none has arrived.
     */
    private static class CedInfo
    {
        private int lastCed;
        private int ced;
        private int nextCed;
        private int trunkCount;

        int getLastCed()
        {
            return lastCed;
        }

        void setLastCed(int lastCed)
        {
            this.lastCed = lastCed;
        }

        int getTrunkCount()
        {
            return trunkCount;
        }

        void setTrunkCount(int trunkCount)
        {
            this.trunkCount = trunkCount;
        }

        int getCed()
        {
            return ced;
        }

        void setCed(int ced)
        {
            this.ced = ced;
        }

        int getNextCed()
        {
            return nextCed;
        }

        void setNextCed(int nextCed)
        {
            this.nextCed = nextCed;
        }

        @Override public String toString()
        {
            return "CedInfo{" + "mLastCed=" + lastCed + ", mCed=" + ced + ", mNextCed=" + nextCed + ", mTrunkCount="
                    + trunkCount + '}';
        }
    }

    /**
     * Where a chunk sits: the end offset of its group and its zero-based index in that group.
     */
    private static class TrunkInfo
    {
        private int ced;
        private int trunkIndex;
        private int trunkSize;

        int getCed()
        {
            return ced;
        }

        void setCed(int ced)
        {
            this.ced = ced;
        }

        int getTrunkIndex()
        {
            return trunkIndex;
        }

        void setTrunkIndex(int trunkIndex)
        {
            this.trunkIndex = trunkIndex;
        }

        int getTrunkSize()
        {
            return trunkSize;
        }

        void setTrunkSize(int trunkSize)
        {
            this.trunkSize = trunkSize;
        }

        @Override public String toString()
        {
            return "TrunkInfo{" + "mCed=" + ced + ", mTrunkIndex=" + trunkIndex + ", mTrunkSize=" + trunkSize + '}';
        }
    }

    /**
     * Result of getProgress: index is a character index into the text, clamped to the text's
     * bounds.
     */
    public static class ProgressInfo
    {
        private int index;

        public int getIndex()
        {
            return index;
        }

        public void setIndex(int index)
        {
            this.index = index;
        }

        @Override public String toString()
        {
            return "ProgressInfo{" + ", mIndex=" + index + '}';
        }
    }

}
