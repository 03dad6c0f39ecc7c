/*
 * Callback that reports a selected item by its integer index.
 */
package com.iflytek.lab.widget.wheel.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
