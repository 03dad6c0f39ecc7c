/*
 * Loads browse history through BrowseHistoryManager and turns its asynchronous callback into
 * BrowseListener calls. onStart and onFinish are forwarded as start and end, with a list, empty or
 * failure call in between. The listener may be null and every callback checks it, so the no-arg
 * constructor gives a presenter that only loads and clears.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.browse.BrowseHistoryManager;
import com.alnedex.hmreader.app.biz.user.userinfo.view.BrowseListener;

import java.util.List;

public class BrowsePresenter {

    private BrowseListener view;
    private BrowseHistoryManager model;

    public BrowsePresenter(BrowseListener view) {
        this.view = view;
        model = new BrowseHistoryManager();
    }

    public BrowsePresenter() {
        this(null);
    }

    public void loadBrowse() {
        model.queryAll(new ActionCallback<List<BrowseInfo>>() {
            @Override
            public void onResponse(List<BrowseInfo> infos) {
               handleBrowseList(infos);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    view.onBrowseStart();
                }
            }

            @Override
            public void onFailure(IflyException exception) {
                if (view != null) {
                    view.onBrowseFailure();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (view != null) {
                    view.onBrowseEnd();
                }
            }

            // An empty list, as ListUtils.isEmpty judges it, goes to onBrowseEmpty, so onBrowse
            // only ever gets a non-empty list.
            public void handleBrowseList(List<BrowseInfo> infos) {
                if (view != null) {
                    if (ListUtils.isEmpty(infos)) {
                        view.onBrowseEmpty();
                    } else {
                        view.onBrowse(infos);
                    }
                }
            }
        });
    }

    /**
     * Clears the stored history without telling the view; call loadBrowse to show the new state.
     */
    public void clearBrowse() {
        model.clearAll();
    }

}
