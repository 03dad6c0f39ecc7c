/*
 * Gives every IList callback except showContent an empty body, so subclasses override only the
 * stop, load-more and has-more hooks they need but must still supply showContent.
 */
package com.iflytek.lab.widget.commonlist.view;

import android.os.Bundle;

import com.iflytek.lab.widget.recyclerview.ItemData;

import java.util.List;

/**
 * List抽象类，定制常用方法，子类可只实现自己需要处理的事件。
 */
public abstract class AbsList implements IList {
    @Override
    public void stopLoadMore(boolean success, Bundle bundle) {

    }

    @Override
    public void stopRefresh(boolean success, Bundle bundle) {
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
    }

    @Override
    public void setHasMore(boolean hasMore) {
    }

    @Override
    public abstract void showContent(List<ItemData> dataList);
}
