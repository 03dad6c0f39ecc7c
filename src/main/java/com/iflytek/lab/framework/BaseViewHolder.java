/*
 * Contract for a list item unit: createView inflates its view, then bindData fills it for one
 * position.
 */
package com.iflytek.lab.framework;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 用来表示一个独立与各列表的业务单元
 */

public interface BaseViewHolder<Adapter, DataType> {
    View createView(LayoutInflater layoutInflater);

    void bindData(Adapter adapter, int position, DataType datas);
}
