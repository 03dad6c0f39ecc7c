/*
 * Callback pair that a caller invokes to report either a refresh or a cancel.
 */
package com.alnedex.hmreader.app.biz.shelf.callback;

public interface ActionListener {

    void onRefresh();

    void onCancel();
}
