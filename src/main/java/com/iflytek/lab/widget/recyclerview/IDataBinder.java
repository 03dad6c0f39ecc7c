/*
 * Lets an item view fill itself from its data, ItemData and position.
 */
package com.iflytek.lab.widget.recyclerview;

public interface IDataBinder<DATA> {

    void bindData(DATA data, ItemData itemData, int position);

}
