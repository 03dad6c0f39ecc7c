/*
 * Renders the title row of the voice list and switches between two layouts by the bound Boolean.
 * When showGuide is true it shows the guide group and hides both edit buttons. Otherwise it shows
 * the create-voice group plus either an edit or a finish-edit button. Callbacks come from a
 * MyVoiceActions object stored on the ItemData under MyVoiceListPresenter.EXTRA_KEY; taps start
 * training or begin and end producing mode, and the guide area opens a web page.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.lab.widget.ConstraintTouchable;
import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.common.ui.HMWebViewActivity;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;

/**
 * 我的主播列表页面--我的主播标题
 * */
public class MyVoiceTitleView extends FrameLayout implements IDataBinder<Boolean> {

    private final static String TAG = "MyVoiceTitleView";

    /**
     * This is the page opened in the in-app web view when the guide area is tapped.
     */
    private static final String GUIDE_URL = "http://wap.reader.example/pages/home/channel_659.html?1542609086249";

    //复刻攻略
    private ConstraintTouchable mViewGuideArea;
    private Group mViewGuideGroup;

    //创建自己的声音
    private ConstraintTouchable mCreateVoiceArea;
    private Group mCreateVoiceGroup;

    //编辑按钮
    private ConstraintTouchable mViewEditArea;
    private View mEditBtn, mFinishEditBtn;

    /**
     * Inflates the layout into this FrameLayout and caches the views that bindData toggles on each
     * bind.
     */
    public MyVoiceTitleView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_my_voice_title, this);
        mCreateVoiceArea = (ConstraintTouchable) findViewById(R.id.create_voice_area);
        mViewGuideArea = (ConstraintTouchable) findViewById(R.id.view_guide_area);
        mViewEditArea = (ConstraintTouchable) findViewById(R.id.view_edit_btn_area);

        mViewGuideGroup = (Group) findViewById(R.id.view_guide_group);
        mCreateVoiceGroup = (Group) findViewById(R.id.create_voice_group);

        mEditBtn = findViewById(R.id.edit_btn);
        mFinishEditBtn = findViewById(R.id.finish_edit_btn);
    }

    @Override
    public void bindData(Boolean showGuide, final ItemData itemData, int position) {
        mCreateVoiceArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStat.reportActivityEntry(null, null, null);
                // Actions are read at tap time and null-checked, so an item without them only
                // reports the stat and does nothing else.
                MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) itemData.getExtra(MyVoiceListPresenter.EXTRA_KEY);
                if (actions != null) {
                    actions.startTrain();
                }
            }
        });
        mViewGuideArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HMWebViewActivity.start(getContext(), "复刻攻略", GUIDE_URL);
            }
        });
        if (showGuide) {
            mEditBtn.setVisibility(GONE);
            mFinishEditBtn.setVisibility(GONE);
        } else {
            // A non-guide item must carry MyVoiceActions under EXTRA_KEY, because isProducing is
            // called on it directly.
            final MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) itemData.getExtra(MyVoiceListPresenter.EXTRA_KEY);
            // For example, when isProducing is true only finish shows and a tap calls
            // onProducingEnd. When it is false only edit shows, and a tap on the wider edit area
            // calls onProducingStart.
            if (actions.isProducing()) {
                mFinishEditBtn.setVisibility(VISIBLE);
                mEditBtn.setVisibility(GONE);
                mFinishEditBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.onProducingEnd();
                    }
                });
            } else {
                mFinishEditBtn.setVisibility(GONE);
                mEditBtn.setVisibility(VISIBLE);
                mViewEditArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.onProducingStart();
                    }
                });
            }
        }

        // Each Group toggles several constraint-layout views together, and exactly one of the two
        // groups is visible after any bind.
        if (showGuide) {
            mViewGuideGroup.setVisibility(VISIBLE);
            mCreateVoiceGroup.setVisibility(GONE);
        } else {
            mCreateVoiceGroup.setVisibility(VISIBLE);
            mViewGuideGroup.setVisibility(GONE);
        }
    }
}
