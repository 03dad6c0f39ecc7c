/*
 * Wraps a single compiled regular expression so callers can test whether it occurs anywhere in a
 * string, and how long its first occurrence is. It is not a whole-string match.
 */
package com.alnedex.hmreader.app.biz.book.bean.matcher;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.bean.HMMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HMRegularMatcher implements HMMatcher {
    private final Pattern mPattern;

    /**
     * A blank pattern is rejected here. An invalid one makes Pattern.compile throw, so a bad rule
     * fails at construction rather than at match time.
     */
    public HMRegularMatcher(String regularStr){
        if (StringUtils.isBlank(regularStr)) throw new IllegalArgumentException("RegularPattern: regular is blank");

        mPattern = Pattern.compile(regularStr);
    }


    @Override
    public boolean isMatch(String input) {
        Matcher matcher = mPattern.matcher(input);
        // find() succeeds on the first match anywhere in the input, so "abc" matches inside
        // "xxabcxx".
        return matcher.find();
    }

    @Override
    public int matchSize(String input) {
        Matcher matcher = mPattern.matcher(input);
        if (!matcher.find()){
            return -1;
        }
        // Gives the length of the first match only, not the longest. For "ab+" on "xabbbyab" it is
        // 4 - 1 = 3. A pattern that can match empty text may return 0, which is still greater than
        // the -1 for no match.
        return matcher.end() - matcher.start();
    }
}
