/*
 * Collects search hits for one book and one key, keeping at most one TextGrepResultItem per
 * chapter index in a SparseArray. appendResult accepts only items whose book id and key match.
 * changeKey switches the key and drops everything collected under the old key.
 */
package com.alnedex.hmreader.app.biz.book.reading.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.IBook;

import java.util.List;

/**
 * 按章节聚合检索结果
 */
public class HMTextGrepResult {
    private final IBook mBook;
    private String mKey;
    private final SparseArray<TextGrepResultItem> mResult;

    public HMTextGrepResult(IBook book, String key) {
        this.mBook = book;
        this.mKey = key;
        this.mResult = new SparseArray<>();
    }

    public void appendResult(IBook book, List<TextGrepResultItem> items) {
        if (book == null || !TextUtils.equals(book.getBookId(), mBook.getBookId())
                || ListUtils.isEmpty(items)) {
            return;
        }
        for (TextGrepResultItem item : items) {
            //step:检查该条数据
            if (checkParams(item)) {
                // A later item with the same chapter index replaces the earlier one.
                mResult.put(item.mChapterIndex, item);
            }
        }
    }

    //检查参数
    private boolean checkParams(TextGrepResultItem item) {
        return item != null && TextUtils.equals(mKey, item.mKey);
    }

    public void changeKey(String key) {
        if (!TextUtils.equals(mKey, key)) {
            mKey = key;
            mResult.clear();
        }
    }

}
