/*
 * Shows one type of message as a pull-to-refresh, auto-paging list, acting both as the view a
 * MessagePresenter calls back and as the row click handler. The type comes from the arguments set
 * in newInstance; once the view exists a presenter is attached and asked for the first page of 10
 * when a network is connected, or for loadLatestMessages otherwise. Callbacks create the adapter
 * on the first non-empty result, replace or append rows later, and mark the list fully loaded when
 * a page brings fewer than 10 items. mPageNum is the shared page cursor, reset by refresh and
 * advanced by load-more.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.BaseFragment;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.AutoLoadMoreListView;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.item.MessageItem;
import com.alnedex.hmreader.app.biz.message.presenter.MessagePresenter;
import com.alnedex.hmreader.app.biz.message.stat.MessageStat;
import com.alnedex.hmreader.app.biz.message.view.MessageClickListener;
import com.alnedex.hmreader.app.biz.message.view.MessageListView;
import com.alnedex.hmreader.lib_biz.message.R;

import java.util.List;

public class MessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AutoLoadMoreListView.OnLoadingMoreListener, MessageListView, MessageClickListener {

    private static final String TAG = "MessageListFragment";

    private SwipeRefreshLayout mRefreshLayout;

    private View mEmptyView;
    private ImageView mEmptyImage;
    private TextView mEmptyText;

    private View mLoadingLayout;
    private AutoLoadMoreListView mListView;

    private BaseMessageAdapter mAdapter;

    private MessagePresenter mPresenter;

    /**
     * Chooses the adapter: 0 gives DetailMessageAdapter, any other value MessageAdapter.
     */
    private int mMessageType;
    /**
     * One-based page number sent to the presenter.
     */
    private int mPageNum = 1;

    public static MessageListFragment newInstance(int type) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_msg_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing key reads as 0, which selects DetailMessageAdapter.
        mMessageType = bundle.getInt("key_msg_type");
        Logging.d(TAG, "onCreate: mMessageType=" + mMessageType + "; bundle=" + bundle.toString());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_biz_message_fragment_message_remind, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadMessages();
    }

    private void loadMessages() {
        // A new presenter is created and attached each time the view is created; this runs after
        // initViews because the callbacks use the views looked up there.
        mPresenter = new MessagePresenter();
        mPresenter.attachView(this);
        if (IflyHelper.isConnectNetwork(getContext())) {
            mPresenter.loadMessagesPage(mMessageType, mPageNum, 10);
        } else {
            mPresenter.loadLatestMessages(mMessageType);
        }
    }

    public void initViews(View view) {
        mEmptyView = view.findViewById(R.id.empty);
        mEmptyImage = (ImageView) view.findViewById(R.id.empty_image);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mLoadingLayout = view.findViewById(R.id.loading_layout);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mListView = (AutoLoadMoreListView) view.findViewById(R.id.record_list);

        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        mListView.setOnLoadingMoreListener(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        hideLoading();
        // The empty view only appears when no rows are shown yet, so a failed refresh keeps
        // existing content visible.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyImage.setImageResource(R.drawable.lib_biz_message_empty_message);
            mEmptyText.setText(R.string.lib_biz_message_no_message);
        }
    }

    @Override
    public int getPageStart() {
        return mPageNum;
    }

    /**
     * Kept in step with the 10 passed to loadMessagesPage and the fewer-than-10 end-of-data
     * checks.
     */
    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public void onLoadingFirstPageStart() {
        mRefreshLayout.setRefreshing(false);
        showLoading();
    }

    @Override
    public void onLoadFirstPageEmpty() {
        mRefreshLayout.setRefreshing(false);
        showEmpty();
    }

    @Override
    public void onLoadFirstPageSuccess(List<MessageItem> messages) {
        Logging.d(TAG, "onLoadFirstPageSuccess: type=" + mMessageType + "list=" + messages);
        mEmptyView.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
        // Nothing is bound for an empty list; the empty state is left to onLoadFirstPageEmpty.
        if (!ListUtils.isEmpty(messages)) {
            // The adapter is built from the first non-empty page because its type depends on
            // mMessageType; later first pages only replace its rows.
            if (mAdapter == null) {
                mAdapter = createAdapter(messages);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setMessages(messages);
            }
            hideEmpty();
            // A short page is the last one: with a page size of 10, a first page of 7 items marks
            // the list as fully loaded so it stops asking for more.
            if (messages.size() < 10) {
                onNoMoreData();
            }
        }
    }

    private BaseMessageAdapter createAdapter(List<MessageItem> messages) {
        BaseMessageAdapter adapter;
        if (mMessageType == 0) {
            adapter = new DetailMessageAdapter(getContext(), messages);
        } else {
            adapter = new MessageAdapter(getContext(), messages);
        }
        adapter.setItemClickListener(this);
        return adapter;
    }

    @Override
    public void onLoadFirstPageFailed(IflyException e) {
        mRefreshLayout.setRefreshing(false);
        showEmpty();
    }

    @Override
    public void onLoadingFirstPageEnd() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMoreStart() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMoreSuccess(List<MessageItem> list) {
        Logging.d(TAG, "onLoadMoreSuccess: list=" + list);
        mEmptyView.setVisibility(View.GONE);
        // mAdapter was set by onLoadFirstPageSuccess, which must have delivered rows before any
        // load-more result arrives.
        mAdapter.addMessages(list);
        mListView.setLoadingMore(false);
        if (list.size() < 10) {
            onNoMoreData();
        }
    }

    @Override
    public void onLoadMoreFailed(IflyException e) {

    }

    @Override
    public void onLoadMoreEnd() {
        mListView.setLoadingMore(false);
    }

    @Override
    public void onNoMoreData() {
        Logging.d(TAG, "onNoMoreData: ");
        mListView.setIsLoadAll(true);
        mListView.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // Resets the cursor so later load-more requests continue from page 2; the refresh itself
        // goes through loadMessages, not loadMessagesPage.
        mPageNum = 1;
        mPresenter.loadMessages(mMessageType);
    }

    @Override
    public void onLoading() {
        // Incremented before the request: after page 1, the first load-more asks for page 2, the
        // next for page 3.
        mPageNum++;
        Logging.d(TAG, "onLoading: mPageNum=" + mPageNum);
        mPresenter.loadMessagesPage(mMessageType, mPageNum, 10);
    }

    private void hideEmpty() {
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(MessageItem messageItem, int position) {
        Message message = messageItem.message;
        mPresenter.markRead(message);
        mAdapter.markRead(position);

        if (message != null) {
            MessageEnvelope messageEnvelope = new MessageEnvelope();
            messageEnvelope.message = message;
            // Only messages with a detail action are dispatched to the message module and
            // reported; an expired one shows a toast and is still dispatched.
            if (message.isClickDetail()) {
                if (messageItem.expired) {
                    HMToast.show(getContext(), "活动已过期");
                }
                ModuleRegistry.getMessageModule().getMessageHandler().dispatch(getContext(), messageEnvelope, 2);

                FragmentActivity activity = getActivity();
                // Stays empty unless the host is an HMThemeBaseActivity, whose page path tags the
                // exposure report.
                String exStat = "";
                if (activity != null && activity instanceof HMThemeBaseActivity) {
                    exStat = ((HMThemeBaseActivity) getActivity()).getPagePath();
                }
                MessageStat.reportActivityExposure(exStat, message);
            }
        }
    }
}
