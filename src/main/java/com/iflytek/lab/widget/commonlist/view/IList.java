package com.iflytek.lab.widget.commonlist.view;

import android.os.Bundle;

import com.iflytek.lab.widget.recyclerview.ItemData;

import java.util.List;

/**
 * View-side contract for a list: show data, stop refresh or load-more animations, and control
 * load-more state.
 */
public interface IList {

    /**
     * 显示数据
     *
     * @param dataList 数据列表
     */
    void showContent(List<ItemData> dataList);

    /**
     * 结束刷新,主要是停止刷新动画
     *
     * @param hasData  是否有数据
     * @param params   参数由实现类定制。比如文字、颜色、大小等,用于在空白页展示这些信息
     */
    void stopRefresh(boolean hasData, Bundle params);

    /**
     * 结束加载更多
     *
     * @param hasData  是否有数据
     * @param params   参数由实现类定制。比如文字、颜色、大小等,可以用于在空白页展示这些信息
     */
    void stopLoadMore(boolean hasData, Bundle params);

    /**
     * 设置是否允许加载更多
     *
     * @param enable
     */
    void setLoadMoreEnable(boolean enable);

    /**
     * 设置是否有更多数据
     *
     * @param hasMore
     */
    void setHasMore(boolean hasMore);

}
