/*
 * A list row that invites friends to share their voice; its button calls share() on the
 * MyVoiceActions stored in the row's ItemData.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.lab.widget.recyclerview.IDataBinder;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.anchor.action.MyVoiceListPresenter;

/**
 * 我的主播列表页面--还没有收到的主播时，邀请好友分享声音
 */
public class VoiceInviteView extends FrameLayout implements IDataBinder<Object> {

    private View inviteButton;

    public VoiceInviteView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_voice_invite, this);
        inviteButton = findViewById(R.id.invite_btn);
    }

    @Override
    public void bindData(Object data, final ItemData itemData, int position) {
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actions are read when the user clicks, and a missing extra makes the click
                // do nothing.
                MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) itemData.getExtra(MyVoiceListPresenter.EXTRA_KEY);
                if (actions != null) {
                    actions.share();
                }
            }
        });
    }
}
