package com.alnedex.hmreader.app.biz.book.purchase;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;

public class CopyrightTips {
    private static final String KEY_COPYRIGHT_TIP = "copyright.expired.tip";

    public static boolean isCopyrightTipNotShown(String bookId) {
        String shownTip = AnchorPreferences.getInstance().getString(KEY_COPYRIGHT_TIP);
        return !shownTip.contains("#:" + bookId);
    }

    public static void addCopyrightTip(String bookId) {
        // Blank ids are never recorded.
        if (StringUtils.isBlank(bookId)) {
            return;
        }

        String shownTip = AnchorPreferences.getInstance().getString(KEY_COPYRIGHT_TIP);
        // The first entry has no leading comma, so adding "a" and then "b" yields "#:a,#:b";
        // repeated calls append the id again.
        if (StringUtils.isEmpty(shownTip)) {
            AnchorPreferences.getInstance().putStringAsync(KEY_COPYRIGHT_TIP, "#:" + bookId);
        } else {
            String newTip = shownTip + ",#:" + bookId;
            AnchorPreferences.getInstance().putStringAsync(KEY_COPYRIGHT_TIP, newTip);
        }
    }
}
