/*
 * Shows the user's voices as a vertical RecyclerView whose rows come from MyVoiceListPresenter.
 * onCreate builds the adapter with six view types, creates the presenter, attaches this activity
 * as its view and asks it to load. The presenter answers through showContent and setState. The
 * list is refreshed on each resume, a reload tap retries loading, and the presenter is detached on
 * destroy.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.iflytek.lab.widget.recyclerview.CommonViewAdapter;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ReloadListener;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;

import java.util.List;

/**
 * 我的主播列表页面
 * */
public class MyVoiceListActivity extends HMBaseActivity implements MyVoiceListPresenter.MyVoiceListView {

    private RecyclerView recyclerView;

    /**
     * Created in initViews during onCreate, so it is set before onResume and onDestroy use it.
     */
    private MyVoiceListPresenter presenter;

    private CommonViewAdapter adapter;

    /**
     * A null context does nothing. An empty bundle is not copied. A context that is not an
     * Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void showMyVoice(Context context, Bundle extraPageBundle) {
        if (context != null) {
            Intent intent = new Intent(context, MyVoiceListActivity.class);
            if (extraPageBundle != null && !extraPageBundle.isEmpty()) {
                intent.putExtras(extraPageBundle);
            }
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_voice_list);
        initViews();
        KeepVoiceStat.reportVoicePageShow();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new CommonViewAdapter();
        // Each number from 0 to 5 is mapped to the view class that renders items of that type. The
        // order of registration does not matter, only the pairing.
        adapter.registerItemType(3, VoiceRecyclerView.class);
        adapter.registerItemType(0, VoiceBannerView.class);
        adapter.registerItemType(4, VoiceCreateView.class);
        adapter.registerItemType(1, MyVoiceTitleView.class);
        adapter.registerItemType(5, VoiceInviteView.class);
        adapter.registerItemType(2, GainedVoiceTitleView.class);
        recyclerView.setAdapter(adapter);
        initStateView(recyclerView);
        // The listener uses presenter, which is assigned a few lines below; this works because the
        // listener only runs on a later tap.
        setOnClickReloadListener(new ReloadListener() {
            @Override
            public void onClickReload() {
                presenter.retryLoad();
            }
        });

        presenter = new MyVoiceListPresenter(this);
        // The view is attached before initList so that load results can reach showContent and
        // setState.
        presenter.attachView(this);
        presenter.initList();
    }

    @Override
    public String getStatisticsPageName2() {
        return "我的主播";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate has already called
        // initList.
        presenter.refreshOnLogin();
    }

    @Override
    public void showContent(List<ItemData> itemDataList) {
        // Replaces the whole item list and redraws every row rather than updating single
        // positions.
        adapter.setItemDataList(itemDataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setState(int state) {
        setStateView(state);
    }

    public void showEmptyView() {
        showEmptyView(R.drawable.empty_history, R.string.user_voice_is_empty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching after the activity is destroyed keeps the presenter from calling back into a
        // dead view.
        presenter.detachView();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ANCHOR_LIST";
    }
}
