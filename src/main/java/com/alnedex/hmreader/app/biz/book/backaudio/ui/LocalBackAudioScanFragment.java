/*
 * Shows the local background-audio import list for one classify type, using a loading layout, a
 * list and an empty-state view. onViewCreated binds the views, then creates a
 * BackAudioImportPresenter, attaches this fragment as its ImportScanView and starts an import for
 * the type read from the arguments. The startScan, showScanResult and stopScan callbacks switch
 * between the loading layout and the list. The empty view shows whenever the adapter holds no
 * items. onDestroy detaches both presenters and clears the item action handler.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioImportPresenter;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioItemActionHandler;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioItemActionHandler.PreListenListener;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioPresenter;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportDirView;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportScanView;

import java.util.List;

public class LocalBackAudioScanFragment extends HMBaseFragment implements ImportScanView {

    private RelativeLayout mLoadingLayout;
    private ListView mRecordList;
    private View mLoadingEmpty;
    private ImageView mEmptyImage;
    private TextView mEmptyText;
    private ImportLocalBackAudioAdapter2 mAdapter;
    private BackAudioPresenter mFilePresenter;
    private BackAudioImportPresenter mScanPresenter;
    private int mClassifyType;
    private ImportDirView mAdapterPresenter;

    /**
     * Stores classifyType in the arguments Bundle so initScanPresenter can read it back; a
     * fragment created any other way has null arguments there.
     */
    public static LocalBackAudioScanFragment newInstance(int classifyType) {
        LocalBackAudioScanFragment fragment = new LocalBackAudioScanFragment();
        Bundle args = new Bundle();
        args.putInt("classifyType", classifyType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_back_audio_scan, null);
    }
    
    /**
     * Re-runs the import for a new type and keeps the type for the adapter's display mode.
     * mScanPresenter exists only between onViewCreated and onDestroy, so a call outside that
     * window throws a NullPointerException.
     */
    public void setClassifyType(int classifyType) {
        mClassifyType = classifyType;
        mScanPresenter.importBackAudios(getContext(), classifyType);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound first because the view callbacks, which may be reached once the
        // presenter is attached and importing, read these fields.
        initViews(view);
        initScanPresenter();
        initFilePresenter();
    }

    private void initFilePresenter() {
        mFilePresenter = new BackAudioPresenter();
        mFilePresenter.attachView(new Object() {
            
        });
    }

    private void initScanPresenter() {
        mClassifyType = getArguments().getInt("classifyType");
        mScanPresenter = new BackAudioImportPresenter();
        mScanPresenter.attachView(this);
        mScanPresenter.importBackAudios(getContext(), mClassifyType);
    }

    public void initViews(View view) {
        mLoadingEmpty = view.findViewById(R.id.loading_empty);
        mEmptyImage = (ImageView) view.findViewById(R.id.empty_image);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        mLoadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        mRecordList = (ListView) view.findViewById(R.id.record_list);
        // The footer is added here, before showScanResult calls setAdapter, because older Android
        // ListView versions accept footers only before an adapter is set.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_back_audio_scan_footer, null);
        mRecordList.addFooterView(v);
    }

    @Override
    public void startScan() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRecordList.setVisibility(View.GONE);
    }

    @Override
    public void showNoResult() {
        mLoadingLayout.setVisibility(View.GONE);
        mRecordList.setVisibility(View.VISIBLE);
    }

    /**
     * Always shows the list first. It then overlays the empty image and text when there is no
     * adapter yet or the adapter has zero items, and otherwise hides the empty view.
     */
    public void refreshEmptyView() {
        showNoResult();
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            mLoadingEmpty.setVisibility(View.VISIBLE);
            mEmptyImage.setImageResource(R.drawable.empty_local_book);
            mEmptyText.setText(R.string.empty_local_book_scan);
        } else {
            mLoadingEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void showScanResult(List<ImportLocalBackAudioItem> records) {
        if (ListUtils.isNotEmpty(records)) {
            for (ImportLocalBackAudioItem item : records) {
                Logging.d("TAG", "扫描到数据 : " + item.toString());
            }
        }
        // The empty view is hidden up front. For a null or empty list, refreshEmptyView turns it
        // back on. For a non-empty list, hideEmptyView2 keeps it off.
        mLoadingEmpty.setVisibility(View.GONE);
        mRecordList.setVisibility(View.VISIBLE);
        if (ListUtils.isEmpty(records)) {
            refreshEmptyView();
        } else {
            // The action handler is built on the first non-empty result and reused afterwards. Its
            // pre-listen listener is the host activity if that activity implements
            // PreListenListener, otherwise null.
            if (mAdapterPresenter == null) {
                PreListenListener preListenListener = null;
                FragmentActivity activity = getActivity();
                if (activity instanceof PreListenListener) {
                    preListenListener = (PreListenListener) activity;
                }
                mAdapterPresenter = new BackAudioItemActionHandler(this, mRecordList, preListenListener);
            }
            // The adapter is also built only once, and later results replace its items. The
            // display mode is set on both paths because setClassifyType may have changed
            // mClassifyType since then.
            if (mAdapter == null) {
                mAdapter = new ImportLocalBackAudioAdapter2(getContext(), records, mAdapterPresenter);
                mAdapter.setDisplayMode(mClassifyType);
                mRecordList.setAdapter(mAdapter);
            } else {
                mAdapter.setDisplayMode(mClassifyType);
                mAdapter.setItems(records);
            }
            hideEmptyView2();
        }
    }

    @Override
    public void stopScan() {
        refreshEmptyView();
    }

    private void hideEmptyView2() {
        mLoadingEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each presenter is null-checked because onDestroy can run without onViewCreated having
        // created it, and it is nulled after detachView.
        if (mScanPresenter != null) {
            mScanPresenter.detachView();
            mScanPresenter = null;
        }
        if (mFilePresenter != null) {
            mFilePresenter.detachView();
            mFilePresenter = null;
        }
        releaseAdapterPresenter();
    }

    /**
     * Clears the action handler from showScanResult; this does nothing if no non-empty result ever
     * arrived.
     */
    public void releaseAdapterPresenter() {
        if (mAdapterPresenter != null) {
            mAdapterPresenter.clear();
        }
    }
}
