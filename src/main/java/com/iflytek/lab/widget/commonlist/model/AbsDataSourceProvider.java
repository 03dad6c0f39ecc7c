/*
 * Supplies the data sources for a list and may filter the flattened items, which by default pass
 * unchanged.
 */
package com.iflytek.lab.widget.commonlist.model;

import com.iflytek.lab.widget.recyclerview.ItemData;

import java.util.List;

public abstract class AbsDataSourceProvider {
    public abstract List<AbsDataSource> getDataSources();

    public List<ItemData> filter(List<ItemData> items) {
        return items;
    }
}
