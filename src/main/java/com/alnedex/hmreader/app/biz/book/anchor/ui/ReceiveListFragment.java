/*
 * Lists received voices page by page through a VoiceManagerPresenter and shows the total count
 * above an auto-loading list. pageIndex holds the last page merged into the adapter. The first
 * load and every reload request page 1, and scrolling to the end requests pageIndex + 1.
 * showVoices accepts only responses for pageIndex or the page after it. Page 1 replaces the
 * adapter, while the next page is appended and advances pageIndex, so pages stay in order.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.book.anchor.action.VoiceManagerPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveVoice;

import java.util.List;

public class ReceiveListFragment extends HMBaseFragment {

    private AutoLoadMoreListView listView;
    private ReceiveVoiceAdapter receiveAdapter;
    private VoiceManagerPresenter receivePresenter;
    private TextView friendCountView;
    private View noReceiveView;
    private View contentView;
    private int pageIndex = 1;

    private String userId;

    private static final String ARG_USER_ID = "user_id";

    /**
     * The user id goes both into arguments and straight into the field. After the system recreates
     * the fragment only the arguments remain, and bindPresenter reads the id back from them.
     */
    public static ReceiveListFragment newInstance(String userId) {
        ReceiveListFragment fragment = new ReceiveListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        fragment.userId = userId;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_receive_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindPresenter();
        receivePresenter.loadPage(pageIndex);
    }

    private void bindPresenter() {
        if (userId == null && getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
        }
        receivePresenter = new VoiceManagerPresenter(userId);
        receivePresenter.attachView(new VoiceManagerPresenter.VoiceManagerView() {

            @Override
            public void showVoices(HMReceiveListResp resp, int page, boolean hasMore) {
                // Stale answers are dropped. For example, with pageIndex 2, responses for pages 2
                // and 3 pass, while a late page 1 or a page 4 is ignored.
                int nextPage = pageIndex + 1;
                if (page != pageIndex && page != nextPage) {
                    return;
                }
                friendCountView.setText(formatCount(resp.getTotalSize()));
                updateList(resp.voices, page);
                listView.setLoadingMore(false);
                if (!hasMore) {
                    listView.setIsLoadAll(true);
                }
            }

            @Override
            public void showLoading() {
                // The full-screen loading and error states appear only while no rows are shown.
                // With rows present, a failed next page just stops the load-more footer.
                if (receiveAdapter == null || receiveAdapter.getCount() <= 0) {
                    setStateView(STATE_LOADING);
                }
            }

            @Override
            public void showLoadError() {
                if (receiveAdapter == null || receiveAdapter.getCount() <= 0) {
                    setStateView(STATE_ERROR);
                }
                listView.setLoadingMore(false);
            }
        });
    }

    private String formatCount(int cnt) {
        return "已领取的书友 （" + cnt + "）";
    }

    /**
     * An empty page keeps the list when earlier rows exist, and shows the no-receive panel only
     * when there are none. A repeat of the current page other than page 1 changes nothing, since
     * it neither rebuilds nor appends.
     */
    private void updateList(List<HMReceiveVoice> voices, int page) {
        if (ListUtils.isEmpty(voices)) {
            if (receiveAdapter != null && receiveAdapter.getCount() > 0) {
                toggleEmptyView(false);
            } else {
                toggleEmptyView(true);
            }
        } else {
            toggleEmptyView(false);
            // For example, after a reload with pageIndex 1, page 1 builds a fresh adapter, then
            // page 2 moves pageIndex to 2 and is appended.
            if (page == 1 || receiveAdapter == null) {
                receiveAdapter = createAdapter(voices);
                listView.setAdapter(receiveAdapter);
            } else if (pageIndex + 1 == page) {
                pageIndex++;
                receiveAdapter.appendVoices(voices);
            }
        }
    }

    private void toggleEmptyView(boolean empty) {
        // The state view is set back to content first, so either the list or the panel below
        // becomes visible.
        super.setStateView(STATE_CONTENT);
        if (empty) {
            noReceiveView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noReceiveView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private ReceiveVoiceAdapter createAdapter(List<HMReceiveVoice> voices) {
        ReceiveVoiceAdapter adapter = new ReceiveVoiceAdapter(getContext(), voices);
        adapter.setListener(new ReceiveVoiceAdapter.Listener() {

        });
        return adapter;
    }

    @Override
    protected void reloadData() {
        // Going back to page 1 makes the next response rebuild the adapter instead of appending to
        // it.
        pageIndex = 1;
        receivePresenter.loadPage(pageIndex);
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content);

        noReceiveView = view.findViewById(R.id.no_receive_list);
        listView = (AutoLoadMoreListView) view.findViewById(R.id.receive_list);
        listView.setOnLoadingMoreListener(new AutoLoadMoreListView.OnLoadingMoreListener() {
            @Override
            public void onLoading() {
                // Requests the page after the last merged one; pageIndex moves only when that page
                // arrives.
                receivePresenter.loadPage(pageIndex + 1);
            }
        });

        friendCountView = (TextView) view.findViewById(R.id.friend_count);

        initStateView(view, contentView);
    }
}
