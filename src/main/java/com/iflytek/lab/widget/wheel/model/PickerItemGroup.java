/*
 * A picker item that also holds child picker items, allowing nested levels.
 */
package com.iflytek.lab.widget.wheel.model;

import java.util.List;

public interface PickerItemGroup extends PickerItem{
    List<? extends PickerItem> getChildren();
}
