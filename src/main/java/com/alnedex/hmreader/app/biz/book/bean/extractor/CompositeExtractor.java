/*
 * Combines several extractors into one. In serial mode each extractor gets the previous one's
 * output, and the last output is returned. Any other relation value passes the original input to
 * each extractor and returns the first non-blank result. With no extractors, extract returns null.
 */
package com.alnedex.hmreader.app.biz.book.bean.extractor;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;

import java.util.ArrayList;
import java.util.List;

public class CompositeExtractor implements HMExtractor {

    public static final int RELATION_PARALLEL = 0;

    public static final int RELATION_SERIAL = 1;

    private List<HMExtractor> mExtractors = new ArrayList<>();
    private int mRelation;

    public CompositeExtractor(int relation) {
        mRelation = relation;
    }

    /**
     * Replaces the current list. A null or empty argument just empties it; otherwise the elements
     * are copied in, so later changes to the caller's list have no effect here.
     */
    public void setExtractors(List<? extends HMExtractor> extractors) {
        if (ListUtils.isEmpty(extractors)) {
            mExtractors.clear();
        } else {
            mExtractors.clear();
            for (HMExtractor extractor : extractors) {
                mExtractors.add(extractor);
            }
        }
    }

    @Override
    public String extract(String in) {
        String result = null;
        if (ListUtils.isEmpty(mExtractors)) {
        } else if (mRelation == RELATION_SERIAL) {
            // each extractor works on the previous one's output
            for (HMExtractor extractor : mExtractors) {
                in = extractor.extract(in);
            }
            // With extractors f then g, input a yields g(f(a)); a null from an earlier step is
            // passed on to the next one as is.
            result = in;
        } else {
            // first non-blank result wins
            for (HMExtractor extractor : mExtractors) {
                String temp = extractor.extract(in);
                if (StringUtils.isNotBlank(temp)) {
                    result = temp;
                    break;
                }
            }
        }
        return result;
    }
}
