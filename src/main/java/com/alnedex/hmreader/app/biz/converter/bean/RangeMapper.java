/*
 * Pairs a source Range (first) with a target Range (second). map converts a position from source
 * to target coordinates and revertMap converts it back. Both walk the list front to back and
 * return at the first match, and only the last mapper catches positions past the end, so the
 * result depends on list order; -1 means no mapper applies.
 */
package com.alnedex.hmreader.app.biz.converter.bean;

import com.iflytek.epub.bean.Pair;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;

import java.util.List;

public class RangeMapper extends Pair<Range,Range> {


    public RangeMapper(Range first, Range second) {
        super(first, second);
        if (null == first || null == second) {
            throw new IllegalArgumentException("null == first || null == second");
        }
    }

    /**
     * @param pos         当前位置
     */
    public static final int map(int pos, List<RangeMapper> mapperList) {

        if (!ListUtils.isEmpty(mapperList)) {
            int size = mapperList.size();
            for (int index = 0; index < size; index++) {
                RangeMapper mapper = mapperList.get(index);
                //从前往后查找 首先找到在first 源 range中的位置
                Range range = mapper.first;
                // Example: first [0,5), second [10,13); pos 4 gives 4-0+10 = 14, clamped to 13. A
                // pos before the first range or in a gap between source ranges ends as -1.
                if (pos >= range.start && pos < range.end) {
                    int result = (pos - range.start) + mapper.second.start;
                    return result > mapper.second.end ? mapper.second.end : result;
                } else if (index == size - 1 && pos >= range.end) {
                    return mapper.second.end;
                }
            }
        }
        return -1;
    }

    public static int revertMap(int pos, List<RangeMapper> mapperList) {
        if (!ListUtils.isEmpty(mapperList)) {
            int size = mapperList.size();
            for (int index = 0; index < size; index++) {
                RangeMapper mapper = mapperList.get(index);
                Range range = mapper.second;
                int max = range.end;
                if (index < size - 1) {
                    // The window reaches up to the next mapper's target start, so a gap position
                    // maps back into this mapper. Example: second [0,5), first [0,3), next target
                    // starts at 8; pos 6 gives 6, clamped to 3.
                    int start = mapperList.get(index + 1).second.start;
                    max = start > max ? start : max;
                }

                if (pos >= range.start && pos < max) {
                    int result = (pos - range.start) + mapper.first.start;
                    return result > mapper.first.end ? mapper.first.end : result;
                } else if (index == size - 1 && pos >= range.end) {
                    return mapper.first.end;
                }
            }
        }

        return -1;
    }
}
