/*
 * Single-method callback that reports a newly chosen sort type as an int code.
 */
package com.alnedex.hmreader.app.biz.shelf.callback;

public interface SortListener {

    void onSortChanged(int type);
}
