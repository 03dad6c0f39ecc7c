/*
 * Provider that returns the data sources given to its constructor, in the same order.
 */
package com.iflytek.lab.widget.commonlist.model;

import java.util.Arrays;
import java.util.List;

public class SimpleDataSourceProvider extends AbsDataSourceProvider {
    private List<AbsDataSource> mDataSourceList;

    public SimpleDataSourceProvider(AbsDataSource... dataSources) {
        if (dataSources != null) {
            // Arrays.asList gives a fixed-size view backed by the array, and a null array leaves
            // the list null.
            this.mDataSourceList = Arrays.asList(dataSources);
        }
    }

    @Override
    public List<AbsDataSource> getDataSources() {
        return mDataSourceList;
    }
}
