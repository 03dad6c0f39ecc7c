/*
 * Describes a book's latest update on one source site. The getters turn null boxed fields into
 * zero.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;

import java.io.Serializable;

@Keep
public class BookSitesUpdate implements Serializable  {

    public Long bookId;
    public String chName;
    public Integer chId;
    public String upTime;
    public String status;
    public Long siteId;
    public Integer count;
    public String siteName;
    public Integer words;
    public Integer audioCount;

    /**
     * Estimates a byte size: fixed amounts for numeric fields, chName, status and siteName counted
     * at three per character, and upTime at one. With chName of 4, upTime of 19, status of 1 and
     * siteName of 2 characters it gives 16+12+4+19+3+8+6 = 68.
     */
    public int sizeOf() {
        int total = 12 + 4;
        total += StringUtils.length(chName) * 3;
        total += 4;
        total += StringUtils.length(upTime);
        total += StringUtils.length(status) * 3;
        total += 8;
        total += StringUtils.length(siteName) * 3;
        return total;
    }

    /**
     * String.valueOf of a null bookId gives the text "null", not a null reference.
     */
    public String getBookId() {
        return String.valueOf(bookId);
    }

    public int getLatestChapterIndex() {
        return chId == null ? 0 : chId;
    }

    public int getCount() {
        return count == null ? 0 : count;
    }

    /**
     * Declared as Integer but never returns null.
     */
    public Integer getAudioCount() {
        return audioCount == null ? 0 : audioCount;
    }
}
