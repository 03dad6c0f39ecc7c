/*
 * Shows the user's voices as a horizontal row of cards; this view is itself bound as one item of
 * an outer list. Each bindData call turns the bound UserVoiceList into child items of a single
 * card type. It copies the parent item's data-change listener and action extras onto every child
 * and then replaces the adapter's whole list. An item decoration adds an 8 dp margin only before
 * the first card and after the last.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.lab.util.ArrayUtils;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.recyclerview.CommonViewAdapter;
import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.iflytek.lab.widget.recyclerview.ItemDataUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.book.anchor.bean.UserVoiceList;
import com.alnedex.hmreader.app.biz.book.anchor.data.remote.MyVoiceListDataSource;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecyclerView extends FrameLayout implements IDataBinder<UserVoiceList> {

    private RecyclerView mRecyclerView;
    private CommonViewAdapter mCommonViewAdapter;

    public VoiceRecyclerView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_voice_list, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal, not reversed, so cards scroll left to right.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mCommonViewAdapter = new CommonViewAdapter();
        // 6: 我的声音卡片，7: 已获得的声音卡片
        mCommonViewAdapter.registerItemType(6, MyVoiceCardView.class);
        mCommonViewAdapter.registerItemType(7, GainedVoiceCardView.class);
        mRecyclerView.setAdapter(mCommonViewAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 8 dp is converted to pixels for the current display.
                int boundary = CommonUtils.dp2px(getContext(), 8);
                int childPosition = parent.getChildAdapterPosition(view);
                // With a single card both conditions hold, so that card gets the margin on both
                // sides.
                if (childPosition == state.getItemCount() - 1) {
                    outRect.right = boundary;
                }
                if (childPosition == 0) {
                    outRect.left = boundary;
                }
            }
        });
    }

    @Override
    public void bindData(UserVoiceList data, ItemData itemData, int position) {
        // Type 7 for gained voices and 6 otherwise, matching the registrations above; every card
        // in one bind shares that type.
        int itemType = 6;
        if (data.mIsGainVoice) {
            itemType = 7;
        }

        List<HMUserVoice> userVoiceList = data.mUserVoiceList;
        List<Pair<Boolean, HMUserVoice>> dataList = new ArrayList<>();
        // Each voice is paired with the list-wide new flag, so all cards show or hide it alike; a
        // null or empty list yields no cards.
        if (!ArrayUtils.isEmpty(userVoiceList)) {
            for (HMUserVoice voice : userVoiceList) {
                dataList.add(new Pair<>(data.mCanShowNewFlag, voice));
            }
        }
        List<ItemData> itemDataList = ItemDataUtils.generateItemDataList(new Pair<>(itemType, dataList));

        // The parent's extras are read once and copied onto each child so the card views reach the
        // same listener and actions.
        MyVoiceListDataSource.DataChangeListener dataChangeListener =
                (MyVoiceListDataSource.DataChangeListener) itemData.getExtra(MyVoiceListDataSource.sourceTag);

        MyVoiceListPresenter.MyVoiceActions actions =
                (MyVoiceListPresenter.MyVoiceActions) itemData.getExtra(MyVoiceListPresenter.EXTRA_KEY);

        for (ItemData childItemData : itemDataList) {
            childItemData.setExtra(MyVoiceListDataSource.sourceTag, dataChangeListener);
            childItemData.setExtra(MyVoiceListPresenter.EXTRA_KEY, actions);
        }
        // The whole list is replaced and fully refreshed on every bind, even when rebound with the
        // same data.
        mCommonViewAdapter.setItemDataList(itemDataList);
        mCommonViewAdapter.notifyDataSetChanged();
    }
}
