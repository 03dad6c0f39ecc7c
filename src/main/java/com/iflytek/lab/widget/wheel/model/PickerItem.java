/*
 * Supplies the display string for an item shown in a picker.
 */
package com.iflytek.lab.widget.wheel.model;

public interface PickerItem {
    String getPickerViewText();
}
