/*
 * Fills the voice grid with built-in anchors loaded through an AnchorListPresenter. The presenter
 * is created and attached on the first requestData call and reused by every later call, including
 * reloads started by the base class. Its callbacks switch between the loading, error and content
 * states and hand received anchors to loadContent.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.action.AnchorListPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;

import java.util.List;

public class BuiltInVoiceFragment extends VoiceListFragment {

    private AnchorListPresenter presenter;

    /**
     * The listener is stored in a field rather than in arguments, so only instances built here
     * have it.
     */
    public static BuiltInVoiceFragment newInstance(VoiceActionListener listener) {
        BuiltInVoiceFragment builtInVoiceFragment = new BuiltInVoiceFragment();
        builtInVoiceFragment.listener = listener;
        return builtInVoiceFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_voice_built_in;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super.onViewCreated has already run loadContent with no anchors, so the empty state
        // shows until the presenter answers.
        requestData();
    }

    @Override
    protected void requestData() {
        if (presenter == null) {
            presenter = new AnchorListPresenter();
            presenter.attachView(new AnchorListPresenter.AnchorListView() {

                @Override
                public void showAnchorItems(List<AnchorItem> anchors) {
                    anchorItems = anchors;
                    loadContent();
                }

                @Override
                public void showLoading() {
                    setStateView(STATE_LOADING);
                }

                @Override
                public void showError(String error) {
                    setStateView(STATE_ERROR);
                }

                @Override
                public void hideLoading() {
                    setStateView(STATE_CONTENT);
                }
            });
        }
        presenter.loadAnchors();
    }
}
