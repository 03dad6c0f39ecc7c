/*
 * Single-method callback that passes a chosen progress value as an int.
 */
package com.alnedex.hmreader.app.biz.shelf.callback;

public interface ProgressListener {

    void onSelected(int progress);
}
