/*
 * Binds the header above the received-voice list from a single Boolean flag. When the flag is
 * true, it shows the invite group, whose tap reports a stat and asks the list's MyVoiceActions to
 * share, plus an edit toggle. When the flag is false, it hides all of these. The toggle reads the
 * actions' publishing state: in that mode a finish button ends editing, and otherwise the edit
 * area starts it.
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
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;

public class GainedVoiceTitleView extends FrameLayout implements IDataBinder<Boolean> {

    private ConstraintTouchable mInviteCreateVoiceArea;
    private ConstraintTouchable mViewEditArea;
    private Group mInviteCreateVoiceGroup;
    private View mEditBtn;
    private View mFinishEditBtn;

    public GainedVoiceTitleView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_gained_voice_title, this);
        mInviteCreateVoiceArea = (ConstraintTouchable) findViewById(R.id.invite_create_voice_area);
        mViewEditArea = (ConstraintTouchable) findViewById(R.id.view_edit_btn_area);
        mInviteCreateVoiceGroup = (Group) findViewById(R.id.invite_create_voice_group);
        mEditBtn = findViewById(R.id.edit_btn);
        mFinishEditBtn = findViewById(R.id.finish_edit_btn);
    }

    @Override
    public void bindData(Boolean showInvite, final ItemData data, int position) {
        // The Boolean is unboxed here, so a null flag throws a NullPointerException.
        if (showInvite) {
            mInviteCreateVoiceGroup.setVisibility(VISIBLE);
            mInviteCreateVoiceArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeepVoiceStat.reportReceived(true);
                    // The actions are looked up only when the invite area is tapped, and a missing
                    // extra simply skips the share call.
                    MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) data.getExtra(MyVoiceListPresenter
                            .EXTRA_KEY);
                    if (actions != null) {
                        actions.share();
                    }
                }
            });
        } else {
            mInviteCreateVoiceGroup.setVisibility(GONE);
        }
        if (showInvite) {
            // Unlike the tap handler above, this lookup is used without a null check, so when
            // showInvite is true the item must carry the actions extra.
            final MyVoiceListPresenter.MyVoiceActions actions = (MyVoiceListPresenter.MyVoiceActions) data.getExtra(MyVoiceListPresenter
                    .EXTRA_KEY);
            if (actions.isPublishing()) {
                mFinishEditBtn.setVisibility(VISIBLE);
                mEditBtn.setVisibility(GONE);
                mFinishEditBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.onPublishingEnd();
                    }
                });
            } else {
                mFinishEditBtn.setVisibility(GONE);
                mEditBtn.setVisibility(VISIBLE);
                // The start-edit tap is taken by the surrounding touch area, not by the edit
                // button itself, while finishing is wired directly to the finish button.
                mViewEditArea.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions.onPublishingStart();
                    }
                });
            }
        } else {
            mFinishEditBtn.setVisibility(GONE);
            mEditBtn.setVisibility(GONE);
        }
    }
}
