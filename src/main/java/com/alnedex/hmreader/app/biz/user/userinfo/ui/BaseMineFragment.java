/*
 * Fills the "mine" page with the user's avatar, name, balances, night-mode label and red-dot
 * bubbles, and sends taps on its rows to other screens. newInstance returns the MineFragment
 * subclass, which binds the view fields. initView creates the RedDotPresenter and the click
 * listeners, then calls refreshUserInfo, which also runs on every resume. The presenter reports
 * dots 2 and 4 back through onToggle. The message, setting and anchor taps each clear their dot
 * before opening the next screen.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.common.ui.SettingActivity;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.message.ui.MessageCenterActivity;
import com.alnedex.hmreader.app.biz.nightmode.NightModeHelper;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.download.ui.DownloadManagerActivity;
import com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl;
import com.alnedex.hmreader.app.biz.user.invitefriends.ui.InviteFriendsActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.MineAccountActivity;
import com.alnedex.hmreader.app.biz.user.pay.ui.RechargeActivity2;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter.RedDotPresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.view.StatusListener;

/**
 * 我的：用户信息、余额、会员和各入口。视图由 MineFragment 绑定。
 */
public class BaseMineFragment extends HMBaseFragment implements StatusListener {

    /**
     * None of these view fields is assigned in this class. They stay null until bound, and
     * refreshUserInfo takes a null nickName to mean they are unbound.
     */
    View accountLine;
    View vipLine;
    View downloadLine;
    RelativeLayout layoutAccount;
    RelativeLayout layoutVip;
    RelativeLayout layoutAnchor;
    ImageView anchorBubble;
    SimpleDraweeView avatarCoverView;
    SimpleDraweeView blurBg;
    TextView nickName;
    TextView personality;
    TextView loginButton;
    TextView balanceText;
    View verticalDivider;
    View crossDivider;
    TextView vt9BalanceText;
    TextView voucherText;
    View updateBubble;
    View layoutDownload;
    View layoutBalance;
    View nightModeButton;
    TextView nightModeText;

    /**
     * Created in initView. refreshUserInfo and the click handlers use it, so it must exist before
     * the views are bound.
     */
    private RedDotPresenter redDotPresenter;

    /**
     * Returns the subclass, because the view fields are bound there.
     */
    public static BaseMineFragment newInstance() {
        return new MineFragment();
    }

    void initView() {
        // Must come before refreshUserInfo below, which calls the presenter.
        redDotPresenter = new RedDotPresenter(this);
        layoutVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the hosting activity to be an HMThemeBaseActivity, and so do
                // the later click handlers.
                ModuleRegistry.getUserModule().openVIP((HMThemeBaseActivity) getActivity(), null, getPagePath(), getLogBundle());
            }
        });
        nightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchNightMode();
            }
        });
        refreshUserInfo();
    }

    /**
     * Switches the saved reading mode as the reading menu does, and the app's skin with it.
     */
    private void switchNightMode() {
        // The new mode is the opposite of the saved one. Going from day to night saves the theme
        // "night" and loads the night skin. Going back saves ReadSettings.getThemeName() and
        // restores the default skin.
        boolean night = !ReadSettings.isNightMode(getActivity());
        ReadSettings.switchTheme(night ? "night" : ReadSettings.getThemeName());
        if (night) {
            NightModeHelper.getInstance().loadNightSkin();
        } else {
            NightModeHelper.getInstance().restoreDefaultSkin();
        }
        // Refreshes the row label so it names the mode the next tap will switch to.
        showNightMode();
    }

    /**
     * The row names the mode that a tap switches to.
     */
    private void showNightMode() {
        // In night mode, for example, the row shows the day_mode text.
        nightModeText.setText(ReadSettings.isNightMode(getActivity()) ? R.string.day_mode : R.string.night_mode);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Also runs from the user-update broadcast, which may arrive while the view is gone.
     */
    void refreshUserInfo() {
        // Returns before touching any view or the presenter when the views are not bound yet.
        if (nickName == null) {
            return;
        }
        // The user branch below casts this module to UserModuleImpl to reach showUserImage.
        IUserModule userModule = ModuleRegistry.getUserModule();
        User user = userModule.getUser();
        boolean login = userModule.isLogin();
        // With no user the default avatar is set here.
        if (user != null) {
            ((UserModuleImpl) userModule).showUserImage(avatarCoverView, R.drawable.default_avatar);
        } else {
            avatarCoverView.setActualImageResource(R.drawable.default_avatar);
        }
        // The login button and the name lines are shown in opposite states: one set is visible,
        // the other gone.
        loginButton.setVisibility(login ? View.GONE : View.VISIBLE);
        nickName.setVisibility(login ? View.VISIBLE : View.GONE);
        personality.setVisibility(login ? View.VISIBLE : View.GONE);
        if (login) {
            // A blank nickname falls back to the default_nickname string.
            nickName.setText(StringUtils.isBlank(user.getUserNickName()) ? getString(R.string.default_nickname) : user.getUserNickName());
            personality.setText(user.getUserPersonality());
        }
        // With no user or a blank balance, "0" is shown.
        String balance = user == null || StringUtils.isBlank(user.getBalance()) ? "0" : user.getBalance();
        balanceText.setText(getString(R.string.mine_balance, balance));
        boolean vt9 = userModule.isVT9Account();
        // The second balance and its divider are shown or hidden together.
        vt9BalanceText.setVisibility(vt9 ? View.VISIBLE : View.GONE);
        verticalDivider.setVisibility(vt9 ? View.VISIBLE : View.GONE);
        if (vt9) {
            vt9BalanceText.setText(getString(R.string.mine_vt9_balance, user.getVt9Balance()));
        }
        // With no user the count is 0. The text is set even when hidden, and a count of 3, for
        // example, shows the voucher line.
        int vouBalance = user == null ? 0 : user.vouBalance;
        voucherText.setVisibility(vouBalance > 0 ? View.VISIBLE : View.GONE);
        voucherText.setText(getString(R.string.mine_voucher_balance, vouBalance));
        // Asks for dots 2 and 4, which onToggle maps to the update bubble and the anchor bubble.
        redDotPresenter.refreshRedDot(2);
        redDotPresenter.refreshRedDot(4);
        showNightMode();
    }

    @Override
    public void onToggle(int action, boolean switchOn) {
        // Action 2 maps to updateBubble and action 4 to anchorBubble. Any other action, such as 3,
        // finds no view and is ignored.
        View bubble = action == 2 ? updateBubble : action == 4 ? anchorBubble : null;
        if (bubble != null) {
            bubble.setVisibility(switchOn ? View.VISIBLE : View.GONE);
        }
    }

    void clickLayoutUser() {
        // A signed-in user goes to the profile page; otherwise the login flow opens.
        if (ModuleRegistry.getUserModule().isLogin()) {
            MineInformationActivity.start(getActivity());
        } else {
            ModuleRegistry.getUserModule().login((HMThemeBaseActivity) getActivity(), getLogBundle(), null, true);
        }
    }

    void clickMessage() {
        // Dot 3 has no bubble in this fragment, but it is cleared before the message center opens.
        redDotPresenter.clearRedDot(3);
        MessageCenterActivity.start(getActivity(), getLogBundle());
    }

    void clickHistory() {
        startActivity(new Intent(getActivity(), CollectActivity_.class));
    }

    void clickInviteFriends() {
        HMThemeBaseActivity activity = (HMThemeBaseActivity) getActivity();
        // The same activity is passed in both of the first two positions.
        InviteFriendsActivity.startForTask(activity, activity, null, getLogBundle());
    }

    void clickDownload() {
        DownloadManagerActivity.start(getActivity());
    }

    void clickSetting() {
        // Clears dot 2, which drives updateBubble, before opening settings.
        redDotPresenter.clearRedDot(2);
        SettingActivity.start(getActivity());
    }

    void clickLayoutAccount() {
        MineAccountActivity.start(getActivity());
    }

    void clickLayoutAnchor() {
        // Clears dot 4, which drives anchorBubble, before opening the voice list.
        redDotPresenter.clearRedDot(4);
        MyVoiceListActivity.showMyVoice(getActivity(), getLogBundle());
    }

    void clickRecharge() {
        HMThemeBaseActivity activity = (HMThemeBaseActivity) getActivity();
        RechargeActivity2.recharge(activity, activity, null, getLogBundle());
    }
}
