/*
 * Callback with no arguments, invoked when the data status changes.
 */
package com.iflytek.lab.widget.bookview;

public interface IOnDataStatusChangedListener {
    void onDataStatusChanged();
}
