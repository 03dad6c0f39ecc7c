/*
 * Shows the about screen: a version and channel line, the current update status, optional QQ and
 * phone contact rows, and links to the agreement pages. The view fields are filled in by the
 * subclass AboutActivity_, which then calls setView. Update data is shared through the static
 * UpdateState.updateMsg. fillUpdateMsg renders it as a label, check decides between a "no new
 * version" toast and an update dialog, and clickUpdate either checks the cached message or asks an
 * UpdatePresenter to load one. The presenter is given this activity, which implements
 * UpdateCallback. Contact clicks copy text to the clipboard, open the dialer or launch another
 * app.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.common.feedback.UpdateCallback;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.update.AppUpdateModuleHolder;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.presenter.UpdatePresenter;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.UpdateState;

public class AboutActivity extends HMBaseActivity implements UpdateCallback {

    /**
     * These package-visible view fields stay null until AboutActivity_.onViewChanged assigns them
     * from the layout, so no method here may use them before that binding has run.
     */
    TextView versionText;

    TextView updateNoticeText;

    TextView updateFlagText;

    TextView qqText;

    TextView phoneText;

    LinearLayout updateView;

    RelativeLayout qqContainer;

    RelativeLayout phoneContainer;

    RelativeLayout wechatContainer;

    View qqDivider;

    View phoneDivider;

    public static void start(Activity activity, UpdateMsg updateMsg) {
        // Launches the subclass AboutActivity_, because it is the class that binds the views; the
        // UpdateMsg is attached under the extra key "updateMsg".
        Intent intent = new Intent(activity, AboutActivity_.class);
        intent.putExtra("updateMsg", updateMsg);
        activity.startActivity(intent);
    }

    public static void start(Activity activity) {
        // Same launch with no extra; the screen then relies on whatever UpdateState.updateMsg
        // already holds.
        Intent intent = new Intent(activity, AboutActivity_.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ABOUT";
    }

    public void setView() {
        // Runs after view binding, at the end of AboutActivity_.onViewChanged; every field used
        // below must already be assigned by then.
        String appVersion = IflyHelper.getVersionName();
        IflyHelper.getChannelId(this);
        String channelName = IflyHelper.getChannelIdText(this);
        // The about_version_code format receives two arguments: the version name first and the
        // channel text second.
        String showTxt = getString(R.string.about_version_code, appVersion, channelName);
        versionText.setText(showTxt);

        //如果已有更新信息则先呈现
        if (UpdateState.updateMsg != null) {
            fillUpdateMsg();
        }

        String contactQQ = AppConfigHelper.getQqGroup(this);
        // A blank or missing QQ number hides both the row and its divider, so no stray separator
        // line is left; the phone block below follows the same rule.
        if (StringUtils.isNotBlank(contactQQ)) {
            qqContainer.setVisibility(View.VISIBLE);
            qqDivider.setVisibility(View.VISIBLE);
            qqText.setText(contactQQ);
        } else {
            qqContainer.setVisibility(View.GONE);
            qqDivider.setVisibility(View.GONE);
        }

        String contactPhone = AppConfigHelper.getContactPhone(this);
        if (StringUtils.isNotBlank(contactPhone)) {
            phoneContainer.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
            phoneText.setText(contactPhone);
        } else {
            phoneContainer.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
        }

        // These ids are looked up here rather than bound by the subclass; both sets of agreement
        // links open the same RightDeclareActivity pages and pass this screen's log bundle.
        TextView userAgreementView = (TextView) findViewById(R.id.user_agreement);
        TextView privacyAgreementView = (TextView) findViewById(R.id.privacy_agreement);
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDeclareActivity.showUserAgreement(AboutActivity.this, getLogBundle());
            }
        });
        privacyAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDeclareActivity.showPrivacyRights(AboutActivity.this, getLogBundle());
            }
        });

        bindAgreementLinks();
    }

    private void bindAgreementLinks() {
        TextView tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        TextView tvPrivacyAgreement = (TextView) findViewById(R.id.tv_privacy_agreement);
        TextView tvPayAgreement = (TextView) findViewById(R.id.tv_pay_agreement);

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDeclareActivity.showUserAgreement(AboutActivity.this, getLogBundle());
            }
        });
        tvPrivacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDeclareActivity.showPrivacyRights(AboutActivity.this, getLogBundle());
            }
        });
        tvPayAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDeclareActivity.showPayAgreement(AboutActivity.this, getLogBundle());
            }
        });
    }

    public void onClickLogo() {
        // AboutActivity_ wires this method to a long press on the logo; device info is logged only
        // when logging is enabled, and otherwise nothing happens.
        if (Logging.isEnabled()) {
            Logging.d("debuguser", "deviceInfo" + IflyHelper.getDeviceInfo(this));
        }
    }

    public void clickUpdate() {
        // A cached message goes straight to check without a network request; otherwise a fresh
        // presenter loads one, and the result arrives in onUpdateSuccess or onUpdateFailure.
        if (UpdateState.updateMsg != null) {
            check(UpdateState.updateMsg);
        } else if (UpdateState.updateMsg == null) {
            //尚无更新信息时重新请求
            UpdatePresenter presenter = new UpdatePresenter(this);
            presenter.load();
        }
    }

    public void fillUpdateMsg() {
        // A missing message or update type 1 both mean "no new version". Otherwise version codes
        // decide: with a server code of 12 and an installed code of 12 the "no new version" text
        // shows and the flag is hidden; with a server code of 13 the version name shows and the
        // flag appears.
        if (UpdateState.updateMsg != null && 1 != UpdateState.updateMsg.getUpdateType()) {
            if (UpdateState.updateMsg.getUpdateVersionCode() <= IflyHelper.getVersionCode()) {
                updateNoticeText.setText(getString(R.string.update_no_new_version));
                updateFlagText.setVisibility(View.GONE);
            } else {
                updateNoticeText.setText(UpdateState.updateMsg.getUpdateVersion());
                updateFlagText.setVisibility(View.VISIBLE);
            }
        } else {
            updateNoticeText.setText(getString(R.string.update_no_new_version));
            updateFlagText.setVisibility(View.GONE);
        }
    }

    public void check(UpdateMsg updateMsg) {
        // A null message does nothing. The tests run in order, so type 1 or a version code that is
        // not newer gives the toast before type 4 is looked at: a type 4 message whose code equals
        // the installed code toasts instead of forcing an update. Other newer messages open the
        // normal dialog.
        if (updateMsg != null) {
            if (1 == updateMsg.getUpdateType()) {
                showToast(getString(R.string.update_no_new_version) + "");
            } else if (updateMsg.getUpdateVersionCode() <= IflyHelper.getVersionCode()) {
                showToast(getString(R.string.update_no_new_version) + "");
            } else if (4 == updateMsg.getUpdateType()) {
                AppUpdateModuleHolder.getInstance().showForcedUpdateDialog(context, updateMsg);
            } else {
                AppUpdateModuleHolder.getInstance().showUpdateDialog(context, updateMsg, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onUpdateSuccess(UpdateMsg updateMsg) {
        // fillUpdateMsg reads the static UpdateState rather than the argument, so the label shows
        // the shared state, while check acts on the message that was just received.
        fillUpdateMsg();
        check(updateMsg);
    }

    @Override
    public void onUpdateFailure(IflyException e) {
        //不做任何提示
    }

    public void clickCopyQQ(){
        // This runs only when the contact_qq string resource is non-empty. In the group branch,
        // the configured key is used, falling back to the join_qq_group_key resource when it is
        // empty. If joining returns false, the displayed QQ number is copied instead.
        if(!"".equals(getString(R.string.contact_qq))){
            if("fasle".equalsIgnoreCase(getString(R.string.ispersonqq))){
                copyQQ();
            }else{
                String qqKey = AppConfigHelper.getQqGroupKey(this);
                if(!IflyHelper.joinQQGroup(this,
                        StringUtils.isEmpty(qqKey) ? getString(R.string.join_qq_group_key) : qqKey)){
                    copyQQ();
                }
            }
        }
    }


    public void clickCallContact() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
            // number is taken from the phone label as displayed, and any failure is reported under
            // "error.about".
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneText.getText().toString());
            intent.setData(data);
            startActivity(intent);
        } catch (Throwable e) {
            ExceptionHandler.report("error.about", new Exception("关于界面,调起打电话功能异常", e));
        }
    }

    public void clickWechatContact() {
        try {
            // The toast shows first, then the app name is copied to the clipboard, and WeChat is
            // launched only if that package is installed; any exception is swallowed silently.
            showToast(getString(R.string.show_toast_contact_wechat));
            IflyHelper.copyText(this, getString(R.string.app_name));
            if (IflyHelper.isInstalled(this, "com.tencent.mm")) {
                IflyHelper.openOtherApp(this, "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            }
        } catch (Throwable e) {
            //donothing
        }
    }

    public void copyQQ() {
        // Copies the text currently shown in the QQ row, which setView filled from
        // AppConfigHelper.
        IflyHelper.copyText(this, qqText.getText().toString());
        showToast(R.string.copy_contact_qq);
    }

    public void onClickRightDeclare() {
        // AboutActivity_ wires this to clicks on the right_declaration view.
        RightDeclareActivity.show(this, getLogBundle());
    }
}
