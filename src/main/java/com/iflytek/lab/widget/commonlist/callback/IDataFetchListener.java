/*
 * Callback pair through which a data source reports a fetch's success or failure, passing itself
 * and a Bundle.
 */
package com.iflytek.lab.widget.commonlist.callback;

import android.os.Bundle;

import com.iflytek.lab.widget.commonlist.model.AbsDataSource;

public interface IDataFetchListener {
    void onDataFetchSuccess(AbsDataSource dataSource, Bundle bundle);

    void onDataFetchFail(AbsDataSource dataSource, Bundle bundle);
}
