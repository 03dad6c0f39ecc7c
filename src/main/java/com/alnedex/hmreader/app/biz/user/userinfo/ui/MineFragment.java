/*
 * Builds the "mine" screen on top of BaseMineFragment by filling its inherited view fields,
 * attaching click handlers, and refreshing user info when a local user-update broadcast arrives.
 * In onCreate the fragment temporarily installs its own OnViewChangedNotifier, so the registration
 * made in initUserUpdateReceiver attaches this fragment to that notifier, and then restores the
 * previous one. After the view is created, the notifier calls onViewChanged, which looks views up
 * through internalFindViewById against rootView, assigns the fields, wires listeners and finally
 * calls initView. onDestroyView nulls each of those fields. The broadcast receiver stays
 * registered from onCreate until onDestroy, so it can fire while the view is gone.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineFragment extends BaseMineFragment implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, every lookup through
     * internalFindViewById returns null.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter userUpdateFilter = new IntentFilter();
    /**
     * Calls refreshUserInfo for each update broadcast received between onCreate and onDestroy,
     * including times when the view fields have been nulled.
     */
    private final BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserInfo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced; that notifier is put back at the end
        // of this method, so only registrations made in between go to this fragment's own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Adds the action to the filter before it is registered, because a filter with no actions
        // matches no broadcasts.
        initUserUpdateReceiver(savedInstanceState);
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager only delivers broadcasts sent within this process through the same
        // manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userUpdateReceiver, userUpdateFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The base class may already supply a view; otherwise fragment_mine is inflated with
        // attachToRoot false, because the fragment manager attaches the returned view itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be freed while the fragment
        // instance itself lives on, for example on the back stack.
        rootView = null;
        accountLine = null;
        vipLine = null;
        downloadLine = null;
        layoutAccount = null;
        layoutVip = null;
        layoutAnchor = null;
        anchorBubble = null;
        avatarCoverView = null;
        blurBg = null;
        nickName = null;
        personality = null;
        loginButton = null;
        balanceText = null;
        verticalDivider = null;
        crossDivider = null;
        vt9BalanceText = null;
        voucherText = null;
        updateBubble = null;
        layoutDownload = null;
        layoutBalance = null;
        nightModeButton = null;
        nightModeText = null;
    }

    private void initUserUpdateReceiver(Bundle savedInstanceState) {
        // Runs while this fragment's notifier is the current one, given the call order in
        // onCreate, so the registration goes to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        userUpdateFilter.addAction("com.iflytek.ggread.action_UPDATA_USER");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so the base setup of the view is done; this then triggers
        // onViewChanged with the fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; the listener wiring below checks
        // each view for null before using it.
        accountLine = hasViews.internalFindViewById(R.id.account_line);
        vipLine = hasViews.internalFindViewById(R.id.vip_line);
        downloadLine = hasViews.internalFindViewById(R.id.download_line);
        layoutAccount = (RelativeLayout) hasViews.internalFindViewById(R.id.layout_account);
        layoutVip = (RelativeLayout) hasViews.internalFindViewById(R.id.layout_vip);
        layoutAnchor = (RelativeLayout) hasViews.internalFindViewById(R.id.layout_anchor);
        anchorBubble = (ImageView) hasViews.internalFindViewById(R.id.anchor_bubble);
        avatarCoverView = (SimpleDraweeView) hasViews.internalFindViewById(R.id.avatar_cover_iv);
        blurBg = (SimpleDraweeView) hasViews.internalFindViewById(R.id.blur_bg);
        nickName = (TextView) hasViews.internalFindViewById(R.id.nickName);
        personality = (TextView) hasViews.internalFindViewById(R.id.personality);
        loginButton = (TextView) hasViews.internalFindViewById(R.id.btn_login);
        balanceText = (TextView) hasViews.internalFindViewById(R.id.balance_tv);
        verticalDivider = hasViews.internalFindViewById(R.id.divider_vertical_shape);
        crossDivider = hasViews.internalFindViewById(R.id.divider_cross_shape);
        vt9BalanceText = (TextView) hasViews.internalFindViewById(R.id.vt9balance_tv);
        voucherText = (TextView) hasViews.internalFindViewById(R.id.voucher_tv);
        updateBubble = hasViews.internalFindViewById(R.id.update_bubble);
        layoutDownload = hasViews.internalFindViewById(R.id.layout_download);
        layoutBalance = hasViews.internalFindViewById(R.id.layout_balance);
        nightModeButton = hasViews.internalFindViewById(R.id.night_mode_btn);
        nightModeText = (TextView) hasViews.internalFindViewById(R.id.night_mode_text);
        // These views are only needed to attach click handlers, so they stay local instead of
        // becoming fields.
        View layoutUser = hasViews.internalFindViewById(R.id.layout_user);
        View messageButton = hasViews.internalFindViewById(R.id.message_btn);
        View layoutHistory = hasViews.internalFindViewById(R.id.layout_history);
        View inviteFriendsLayout = hasViews.internalFindViewById(R.id.invite_friends_layout);
        View settingButton = hasViews.internalFindViewById(R.id.setting_btn);
        View rechargeButton = hasViews.internalFindViewById(R.id.recharge_btn);
        if (layoutUser != null) {
            layoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLayoutUser();
                }
            });
        }
        if (messageButton != null) {
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickMessage();
                }
            });
        }
        if (layoutHistory != null) {
            layoutHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHistory();
                }
            });
        }
        if (inviteFriendsLayout != null) {
            inviteFriendsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickInviteFriends();
                }
            });
        }
        if (layoutDownload != null) {
            layoutDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickDownload();
                }
            });
        }
        if (settingButton != null) {
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSetting();
                }
            });
        }
        if (layoutAccount != null) {
            layoutAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLayoutAccount();
                }
            });
        }
        if (layoutAnchor != null) {
            layoutAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLayoutAnchor();
                }
            });
        }
        if (rechargeButton != null) {
            rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRecharge();
                }
            });
        }
        // Called last so initView sees every field already assigned.
        initView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is removed before the base
        // teardown runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userUpdateReceiver);
        super.onDestroy();
    }
}
