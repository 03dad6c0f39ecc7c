/*
 * Binds one received voice into a list card: the large voice icon, name, verified tag, sex badge,
 * listener count, and a small author icon with the author name. The per-list MyVoiceActions object
 * is read from the item's extras under MyVoiceListPresenter.EXTRA_KEY. Its publishing (edit) state
 * decides what a tap does. When it is off, tapping the card opens the anchor detail screen. When
 * it is on, tapping does nothing beyond the stat, and a delete button is shown instead. Each bind
 * sets both the shown and the hidden case of every view, so nothing from an earlier bind stays on
 * the card.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;
import com.alnedex.hmreader.app.biz.common.image.ImageOptions;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;

public class GainedVoiceCardView extends FrameLayout implements IDataBinder<Pair<Boolean, HMUserVoice>> {

    private ImageView mAnchorImg;
    private View mAnchorVerifiedView;
    private TextView mVoiceNameTxt;
    private ImageView mSexFlagImg;
    private TextView mUsePersonCountTxt;

    private ImageView mAnchorSmallImg;
    private TextView mAnchorAuthorNameTxt;

    private View mDeleteBtn;

    public GainedVoiceCardView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_gained_voice_card, this);
        mAnchorImg = (ImageView) findViewById(R.id.anchor_bg);
        mVoiceNameTxt = (TextView) findViewById(R.id.anchor_name);
        mAnchorVerifiedView = findViewById(R.id.tag_verified);
        mSexFlagImg = (ImageView) findViewById(R.id.sex_flag);
        mUsePersonCountTxt = (TextView) findViewById(R.id.listen_count);
        mAnchorSmallImg = (ImageView) findViewById(R.id.anchor_img_small);
        mAnchorAuthorNameTxt = (TextView) findViewById(R.id.anchor_name_small);
        mDeleteBtn = findViewById(R.id.delete_btn);
    }


    @Override
    public void bindData(Pair<Boolean, HMUserVoice> data, final ItemData itemData, int position) {
        final HMUserVoice hmUserVoice = data.second;
        // There is no null check here, yet actions is dereferenced later in this method, so every
        // item bound to this card must carry the MyVoiceActions extra.
        final MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) itemData
                .getExtra(MyVoiceListPresenter.EXTRA_KEY);
        Glide.with(getContext()).load(hmUserVoice.absoluteIconUrl()).apply(ImageOptions.defaultOptions).into(mAnchorImg);
        mVoiceNameTxt.setText(hmUserVoice.voiceName);
        mAnchorVerifiedView.setVisibility(hmUserVoice.isVerified() ? VISIBLE : GONE);
        // SEX_UNKNOWN hides the badge; any other value shows it, picking the male icon when
        // isMale() is true and the female one for everything else.
        if (hmUserVoice.sex == HMUserVoice.SEX_UNKNOWN) {
            mSexFlagImg.setVisibility(GONE);
        } else {
            mSexFlagImg.setVisibility(VISIBLE);
            if (hmUserVoice.isMale()) {
                mSexFlagImg.setImageResource(R.drawable.ic_sex_male);
                mSexFlagImg.setBackgroundResource(R.drawable.bg_gender_male);
            } else {
                mSexFlagImg.setImageResource(R.drawable.ic_sex_female);
                mSexFlagImg.setBackgroundResource(R.drawable.bg_gender_female);
            }
        }
        int usePersonCount = hmUserVoice.receiveNum;
        // A negative receiveNum is clamped, so -3 is shown as "0人在听" rather than a negative count.
        if (usePersonCount < 0) {
            usePersonCount = 0;
        }
        mUsePersonCountTxt.setText(String.valueOf(usePersonCount) + "人在听");
        String authorName = hmUserVoice.fromUserNickName;
        // A blank or missing nickname falls back to the voice name, so the small author label is
        // not left empty.
        if (!StringUtils.isNotBlank(authorName)) {
            authorName = hmUserVoice.voiceName;
        }
        mAnchorAuthorNameTxt.setText(authorName);
        // The cast requires the hosting context to be an Activity; the click handler below narrows
        // it further to HMBaseActivity.
        Glide.with((Activity) getContext()).load(hmUserVoice.absoluteAuthorIconUrl()).apply(ImageOptions.roundOptions).into(mAnchorSmallImg);
        // The listener is replaced on every bind. The open stat is reported on every tap, even in
        // publishing mode, but the detail screen opens only outside publishing mode.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStat.reportVoiceOpen();
                if (!actions.isPublishing()) {
                    HMBaseActivity activity = (HMBaseActivity) getContext();
                    AnchorDetailActivity.showAnchorDetail(activity, hmUserVoice, activity.getLogBundle());
                }
            }
        });
        // In publishing mode the delete button hands this voice to the actions object; removing it
        // from the list is left to that object.
        if (actions.isPublishing()) {
            mDeleteBtn.setVisibility(VISIBLE);
            mDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.deleteVoice(hmUserVoice);
                }
            });
        } else {
            mDeleteBtn.setVisibility(GONE);
        }
    }
}
