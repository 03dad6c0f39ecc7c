/*
 * Base for paging list loaders. createCallback builds an ActionCallback that sends one request's
 * start, success, failure and finish events to the matching first-page or load-more hooks of an
 * ILoadMoreListView. The page start is read when the callback is created, so each request needs a
 * fresh callback made after the list view has updated its page start.
 */
package com.alnedex.hmreader.app.base.a;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.ILoadMoreListView;

import java.util.List;

public abstract class LoadMoreHelper<T> {
    protected ILoadMoreListView<T> listView;

    public LoadMoreHelper(ILoadMoreListView<T> loadMoreListView) {
        listView = loadMoreListView;
    }

    protected ActionCallback<List<T>> createCallback() {
        // Captured once: 1 marks the first page, and any other value marks a later page.
        final int pageStart = listView.getPageStart();
        return new ActionCallback<List<T>>() {

            @Override
            public void onResponse(List<T> result) {
                handleSuccess(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (pageStart == 1) {
                    listView.onLoadingFirstPageStart();
                } else {
                    listView.onLoadMoreStart();
                }
            }

            public void handleSuccess(List<T> result) {
                if (pageStart == 1) {
                    listView.onLoadFirstPageSuccess(result);
                } else {
                    listView.onLoadMoreSuccess(result);
                    // A short page marks the end. With a page size of 20, a 12-item result also
                    // triggers onNoMoreData. First-page results are never checked this way.
                    if (result.size() < listView.getPageSize()) {
                        listView.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFailure(final IflyException e) {
                if (pageStart == 1) {
                    listView.onLoadFirstPageFailed(e);
                } else {
                    listView.onLoadMoreFailed(e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (pageStart == 1) {
                    listView.onLoadingFirstPageEnd();
                } else {
                    listView.onLoadMoreEnd();
                }
            }
        };
    }
}
