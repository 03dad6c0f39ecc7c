/*
 * Base fragment for a three-column voice grid built from AnchorItem rows, where title rows span
 * the full width. Subclasses supply the layout and the data request. loadContent shows either the
 * lazily inflated empty panel or a freshly built AnchorSelectAdapter. The empty and login panels
 * come from ViewStubs, and showing one hides the other. Taps in the adapter are relayed to a
 * VoiceActionListener together with this fragment.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.book.anchor.bean.AnchorItem;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

public class VoiceListFragment extends HMBaseFragment {

    protected RecyclerView recyclerView;
    protected AnchorSelectAdapter voiceAdapter;
    protected List<AnchorItem> anchorItems;
    protected View loginView;
    protected VoiceActionListener listener;
    protected boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutResId returns 0 here, so a subclass must override it with a layout that holds
        // the content view, the recycler view and the empty and login stubs.
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        View contentView = rootView.findViewById(R.id.content);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.anchor_list_recycler_view);
        setupRecyclerView();
        initStateView(rootView, contentView);

        return rootView;
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If setAnchorItems was not called earlier, anchorItems is still null here and this pass
        // shows the empty state.
        loadContent();
    }

    /**
     * A new adapter is built each time the list is non-empty, which is how a changed hasMore
     * reaches the adapter constructor.
     */
    protected void loadContent() {
        setStateView(STATE_CONTENT);
        if (ListUtils.isEmpty(anchorItems)) {
            showEmptyState();
        } else {
            hideEmptyView();
            hideLoginView();
            setupAdapter();
        }
    }

    public void onVoiceChanged(HMUserVoice userVoice) {
        if (voiceAdapter != null) {
            voiceAdapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter() {
        voiceAdapter = new AnchorSelectAdapter(getContext(), anchorItems, hasMore);
        voiceAdapter.setListener(new AnchorSelectAdapter.SelectListener() {
            @Override
            public void onAnchorSelected(VirtualAnchor virtualAnchor, int pos) {
                if (listener != null) {
                    listener.onAnchorSelected(virtualAnchor, pos, VoiceListFragment.this);
                }
            }

            @Override
            public void onClear() {

            }

            @Override
            public boolean onVoiceSelected(HMUserVoice userVoice, int pos) {
                // With no listener, the selection is accepted by returning true.
                return listener != null ? listener.onVoiceAction(userVoice, pos, VoiceListFragment.this) : true;
            }
        });
        recyclerView.setAdapter(voiceAdapter);
    }

    protected void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Title rows take all three spans. anchorItems must be non-null whenever the
                // layout asks for a span; an adapter is attached only after loadContent finds the
                // list non-empty.
                return anchorItems.get(position).isTitle() ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // 6 dp above and below each item and no side space; because each item adds both edges,
        // rows sit 12 dp apart.
        int verticalSpace = CommonUtils.dp2px(getContext(),6f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(verticalSpace, 0));
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
    }

    public void resetAdapterState(){
        if (voiceAdapter != null){
            voiceAdapter.clearSelection();
        }
    }

    protected void requestData(){}

    @Override
    protected void reloadData() {
        super.reloadData();
        requestData();
    }

    /**
     * The first list is kept by reference; later lists are copied into it with clear and addAll,
     * so the first caller's list is changed in place. Passing the same list again skips the copy,
     * since clearing it would also empty the source.
     */
    public void setAnchorItems(List<AnchorItem> anchorItems, boolean hasMore) {
        boolean hasMoreChanged = this.hasMore != hasMore;
        this.hasMore = hasMore;
        if (this.anchorItems == null){
            this.anchorItems = anchorItems;
        } else if (this.anchorItems != anchorItems) {
            this.anchorItems.clear();
            this.anchorItems.addAll(anchorItems);
        }
        if (voiceAdapter != null && !hasMoreChanged) {
            voiceAdapter.notifyDataSetChanged();
        } else {
            // Before any adapter exists, or when hasMore changes, loadContent builds one or shows
            // the empty state.
            loadContent();
        }
    }

    public void showEmptyState() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        setStateView(STATE_CONTENT);
        hideLoginView();
        // The stub is inflated only once; after inflation it is no longer in the view tree, so
        // later calls reuse emptyView.
        if (emptyView == null) {
            ViewStub emptyStub = (ViewStub) rootView.findViewById(R.id.empty);
            if (emptyStub == null) {
                return;
            }
            emptyView = emptyStub.inflate();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoginView() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        setStateView(STATE_CONTENT);
        hideEmptyView();
        // Shown in place of the empty panel, with the same one-time stub inflation as
        // showEmptyState.
        if (loginView == null) {
            ViewStub emptyStub = (ViewStub) rootView.findViewById(R.id.login);
            if (emptyStub == null) {
                return;
            }
            loginView = emptyStub.inflate();
        }
        if (loginView != null) {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoginView() {
        if (loginView != null) {
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * Each callback receives the fragment that raised it.
     */
    public interface VoiceActionListener {
        void onMakeVoiceClicked(VoiceListFragment fragment);

        void onLoggedIn(VoiceListFragment fragment);
        void onReceiveListRequested(VoiceListFragment fragment);
        void onAnchorSelected(VirtualAnchor anchor, int pos, VoiceListFragment fragment);
        boolean onVoiceAction(HMUserVoice userVoice, int pos, VoiceListFragment fragment);
    }
}
