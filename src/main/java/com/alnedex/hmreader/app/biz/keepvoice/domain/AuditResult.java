/*
 * Audit outcome with a name and a word list. isPass() is true only when the int flag equals
 * PASS_YES (1), so any other value, not just 0, counts as failed.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class AuditResult {

    public static final int PASS_YES = 1;
    public static final int PASS_NO = 0;

    public int isPass;
    public String name;
    public List<String> wordList;

    public boolean isPass() {
        return isPass == PASS_YES;
    }
}
