/*
 * Base for one list data source. Subclasses supply an id, their current items, and a fetch for
 * refresh or load-more that reports through IDataFetchListener. One change listener is told on the
 * UI thread when the source's data changes. Identity rests wholly on getId, which drives equals,
 * hashCode and toString. onAttach and onDetach are empty hooks that subclasses may override.
 */
package com.iflytek.lab.widget.commonlist.model;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.widget.commonlist.callback.IDataFetchListener;
import com.iflytek.lab.widget.recyclerview.ItemData;

import java.util.List;

public abstract class AbsDataSource {
    private IDataSourceChangedListener mDataSourceChangedListener;

    public void setDataSourceChangedListener(IDataSourceChangedListener dataSourceChangedListener) {
        this.mDataSourceChangedListener = dataSourceChangedListener;
    }

    public void notifyDataSourceChanged() {
        // 切换到主线程执行代码
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (mDataSourceChangedListener != null) {
                    mDataSourceChangedListener.onDataSourceChanged(AbsDataSource.this);
                }
            }
        });
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public abstract String getId();

    public abstract List<ItemData> getData();

    public abstract void fetchData(boolean refresh, IDataFetchListener dataFetchListener);

    public boolean canLoadMore() {
        return false;
    }

    /**
     * Defaults to true, so a subclass that does not override it always reports more data.
     */
    public boolean hasMoreData() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AbsDataSource) {
            AbsDataSource that = (AbsDataSource) o;
            // Equality is by id alone, so getId must not return null and should stay fixed while
            // the source sits in lists, since contains and hashing depend on it.
            return that.getId().equals(getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    @Override
    public String toString() {
        return "DataSource{" + getId() + "}";
    }

    public interface IDataSourceChangedListener {
        void onDataSourceChanged(AbsDataSource dataSource);
    }
}
