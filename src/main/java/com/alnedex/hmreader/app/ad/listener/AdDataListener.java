/*
 * Callbacks for asynchronous ad data loading: one for success with the data, one for failure.
 */
package com.alnedex.hmreader.app.ad.listener;

import com.alnedex.hmreader.app.ad.domain.AdData;

public interface AdDataListener<T> {
    /**
     * 广告数据准备完成时回调
     *
     * @param adData 广告数据
     */
    void onDataLoaded(AdData<T> adData);

    /**
     * 广告数据加载失败回调
     */
    void onDataFailed();
}
