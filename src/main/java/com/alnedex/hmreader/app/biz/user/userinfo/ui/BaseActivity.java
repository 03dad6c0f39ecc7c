/*
 * Lists the user's browse records. A BrowsePresenter loads them and reports back through the
 * BrowseListener callbacks on this class. initViews must run first: it creates the presenter, and
 * refreshArticleList reloads only once a presenter exists. onBrowse builds the adapter on the
 * first result and swaps its data after that.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.view.View;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.BrowsePresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.view.BrowseListener;

import java.util.List;

/**
 * 浏览记录（收藏）列表；视图和广播由 CollectActivity_ 接上。
 */
public class BaseActivity extends HMBaseActivity implements BrowseListener {

    /**
     * Assigned outside this class, and must be set before the first onBrowse call.
     */
    ListView collectList;
    private BrowseInfoAdapter adapter;
    private BrowsePresenter presenter;

    /**
     * The cast is unchecked, so a mismatched type fails at the caller's assignment, not here.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    void initViews() {
        presenter = new BrowsePresenter(this);
        presenter.loadBrowse();
    }

    /**
     * Before initViews has run there is no presenter, so a refresh request is dropped.
     */
    void refreshArticleList() {
        if (presenter != null) {
            presenter.loadBrowse();
        }
    }

    /**
     * Redraws the current rows without loading again.
     */
    void onStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBrowseStart() {
    }

    @Override
    public void onBrowse(List<BrowseInfo> browseInfoList) {
        // An earlier empty or failed load may have shown the empty view, so it is hidden before
        // rows appear.
        hideEmptyView();
        // The list gets its adapter once, and later loads only replace the data in it.
        if (adapter == null) {
            adapter = new BrowseInfoAdapter(this, browseInfoList, R.layout.activity_browse_list_book_item);
            collectList.setAdapter(adapter);
        } else {
            adapter.setBrowseInfos(browseInfoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBrowseEnd() {
    }

    @Override
    public void onBrowseEmpty() {
        showEmptyView(R.drawable.empty_browse, R.string.empty_browse);
    }

    @Override
    public void onBrowseFailure() {
        // A failed load shows the same empty view as an empty result.
        showEmptyView(R.drawable.empty_browse, R.string.empty_browse);
    }
}
