/*
 * Drives the settings screen: account entry and account switching, notification settings, cache
 * size and clearing, an update badge, the about page and a debug entry shown only in debug builds.
 * The view fields are assigned by SettingActivity_, which then calls setView. For that reason
 * start launches the subclass, and setView must not run before the fields are bound. Login rows
 * are re-read through refreshLoginState after each successful login or account switch. The update
 * badge is set from the cached UpdateState.updateMsg, or later through onUpdateSuccess when an
 * UpdatePresenter finishes loading.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.support.CacheCleanTask;
import com.alnedex.hmreader.app.biz.common.CommonPreference;
import com.alnedex.hmreader.app.biz.common.feedback.UpdateCallback;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.presenter.UpdatePresenter;
import com.alnedex.hmreader.app.biz.user.readpreferences.presenter.LoadPreferencesPresenter;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.LoadPreferencesView;
import com.alnedex.hmreader.app.biz.user.readpreferences.ui.ReadPreferencesActivity;
import com.alnedex.hmreader.app.event.AccountChangeEvent;
import com.alnedex.hmreader.common.debug.ui.TopDebugActivity;
import com.alnedex.hmreader.common.util.UpdateState;

import java.util.List;

public class SettingActivity extends HMBaseActivity implements UpdateCallback {

    /**
     * These package-private fields are filled by SettingActivity_.onViewChanged and hold null
     * until the layout is set.
     */
    RelativeLayout layoutNotification;
    RelativeLayout layoutRegister;
    TextView registerText;
    TextView bindText;
    TextView bindArrow;
    TextView notificationText;
    RelativeLayout layoutClear;
    TextView clearText;
    RelativeLayout layoutAbout;
    RelativeLayout layoutChange;
    TextView updateFlag;
    View debugSeparator;
    View layoutDebug;
    TextView accountDescription;

    /**
     * Looked up in setView rather than bound together with the other fields.
     */
    private View notificationArrow;

    /**
     * Launches SettingActivity_, since only that subclass binds the views and calls setView.
     */
    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, SettingActivity_.class);
        context.startActivity(starter);
    }

    /**
     * The bind label set here depends on AppConfig.isAccountBindMode, and refreshLoginState may
     * overwrite it for logged-in users.
     */
    public void setView() {
        notificationArrow = findViewById(R.id.notification_arrow);
        String bindContent = AppConfig.isAccountBindMode() ? getString(R.string.set_bind_account) :
                getString(R.string.set_register);
        bindText.setText(bindContent);
        bindArrow.setVisibility(View.VISIBLE);

        accountDescription.setText(getString(R.string.account_description, getString(R.string.pay_currency_name)));
        refreshLoginState();
        //更新
        if (UpdateState.updateMsg == null) {
            // With no cached update message, a new UpdatePresenter loads one and reports back
            // through onUpdateSuccess, which sets the badge.
            new UpdatePresenter(this).load();
        } else {
            fillUpdateFlag();
        }
        //debug模式
        updateDebugViews(IflyHelper.isDebug());
        // 缓存大小
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String cacheSize = FileUtils.getCacheSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearText.setText(cacheSize);
                    }
                });
            }
        });
    }

    /**
     * There are three logged-in cases. In bind mode the phone line is hidden. With a phone number
     * it shows that number, and the label reads bind account. Without one, the line is hidden and
     * the label is the same. Logged-out users see the not-logged-in text. The change-account row
     * is visible only while logged in.
     */
    private void refreshLoginState() {
        User user = ModuleRegistry.getUserModule().getUser();
        boolean isLogin = ModuleRegistry.getUserModule().isLogin();
        if (isLogin) {
            if (AppConfig.isAccountBindMode()) {
                registerText.setVisibility(View.GONE);
            } else if (!StringUtils.isEmpty(user.getPhoneNum())) {
                registerText.setVisibility(View.VISIBLE);
                String phoneNum = user.getPhoneNum();
                registerText.setText(phoneNum);
                bindText.setText(getString(R.string.set_bind_account));
            } else {
                registerText.setVisibility(View.GONE);
                bindText.setText(getString(R.string.set_bind_account));
            }
        } else {
            registerText.setVisibility(View.VISIBLE);
            registerText.setText(R.string.set_not_login);
        }
        if (isLogin) {
            layoutChange.setVisibility(View.VISIBLE);
        } else {
            layoutChange.setVisibility(View.GONE);
        }
    }

    private void updateDebugViews(boolean visible) {
        if (visible) {
            debugSeparator.setVisibility(View.VISIBLE);
            layoutDebug.setVisibility(View.VISIBLE);
        } else {
            debugSeparator.setVisibility(View.GONE);
            layoutDebug.setVisibility(View.GONE);
        }
    }

    public void clickDebug() {
        TopDebugActivity.start(this);
    }

    public void clickNotification() {
        ModuleRegistry.getMessageModule().gotoMessageSettings(this, getLogBundle());
    }

    public void clickRegister() {
        // Logged-in users go to phone binding. Others log in, and only a RESULT_OK return shows
        // the launcher entry and refreshes the login rows.
        if (ModuleRegistry.getUserModule().isLogin()) {
            ModuleRegistry.getUserModule().bindPhoneNo(this, null);
        } else {
            ModuleRegistry.getUserModule().loginAndModifyUserInfo(SettingActivity.this, getLogBundle(), new ActivityResultCallback() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    if (resultCode == RESULT_OK) {
                        OppActLauncher.show(SettingActivity.this, 5, getStatisticsPageName2(), data, null);
                        refreshLoginState();
                    }
                }
            });
        }
    }

    public void clickClear() {
        // Runs only when the reported cache size is non-empty. On finish the label is replaced
        // with the success text, not recomputed.
        if (!"".equals(FileUtils.getCacheSize())) {
            CacheCleanTask cacheCleanTask = new CacheCleanTask();
            cacheCleanTask.setListener(new CacheCleanTask.CacheCleanListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    clearText.setText(getString(R.string.setting_clear_success));
                    showToast(getString(R.string.clear_success));
                }
            });
            cacheCleanTask.execute();
        }
    }

    public void clickChange() {
        // Confirming stores the current user ID as last_user_id and sets LOGIN_OR_CHANGE_ACCOUNT
        // before changeUser runs. Those values are therefore written even if the switch is later
        // cancelled. A successful switch posts a sticky AccountChangeEvent, refreshes the login
        // rows and may prompt for reading preferences.
        final AlertDialog dialog = new AlertDialog(SettingActivity.this);
        dialog.setTitle("")
                .setMessageNoTitle(getString(R.string.change_account_tip_content))
                .setLeftButton(getString(R.string.permission_cancel), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setRightButton(getString(R.string.set_change_account), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferenceUtils.getInstance().putString("last_user_id", ModuleRegistry.getUserModule().getUserId());
                        PreferenceUtils.getInstance().putInt("LOGIN_OR_CHANGE_ACCOUNT", 2);
                        ModuleRegistry.getUserModule().changeUser(SettingActivity.this, null, new ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                if (resultCode == RESULT_OK) {
                                    OppActLauncher.show(SettingActivity.this, 5, getStatisticsPageName2(), data, null);
                                    EventBusManager.postSticky(EventType.OTHER, new AccountChangeEvent(true));
                                    refreshLoginState();
                                    showReadPreferencesIfNeeded();

                                }
                            }
                        });
                    }
                })
                .show();
    }

    private void showReadPreferencesIfNeeded() {
        Logging.w("jdoe", "queryReadPreferences = " + ModuleRegistry.getUserModule().getUserId());
        // Runs at most once per user ID. A boolean stored under that ID defaults to true and is
        // written false asynchronously before loading. If the loaded preference list has no
        // entries, ReadPreferencesActivity opens, and a non-OK return posts another sticky
        // AccountChangeEvent. Load errors are ignored.
        if (CommonPreference.getCommonPreference().getBoolean(ModuleRegistry.getUserModule().getUserId(), true)) {
            Logging.e("jdoe", "queryReadPreferences = " + ModuleRegistry.getUserModule().getUserId());
            CommonPreference.getCommonPreference().putBooleanAsync(ModuleRegistry.getUserModule().getUserId(), false);
            LoadPreferencesPresenter loadPreferencesPresenter = new LoadPreferencesPresenter();
            loadPreferencesPresenter.attachView(new LoadPreferencesView() {
                @Override
                public void showPreferences(List<Integer> preferencesOptions) {
                    if (!ListUtils.isNotEmpty(preferencesOptions)) {
                        ReadPreferencesActivity.startActivityForTask(SettingActivity.this, SettingActivity.this, new ActivityResultCallback() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                Logging.e("jdoe", "resultCode = " + resultCode);
                                if (resultCode != RESULT_OK) {
                                    EventBusManager.postSticky(EventType.OTHER, new AccountChangeEvent(true));
                                }
                            }
                        }, null);
                    }

                }

                @Override
                public void showLoadError() {

                }
            });
            loadPreferencesPresenter.loadPreferences();
        }

    }

    public void clickAbout() {
        AboutActivity.start(this);
    }

    public void fillUpdateFlag() {
        // The badge is hidden when there is no message or its update type is 1. Otherwise it shows
        // only when the offered version code exceeds the installed one: 120 against 118 shows it,
        // and 118 against 118 hides it.
        if (UpdateState.updateMsg == null || 1 == UpdateState.updateMsg.getUpdateType()) {
            if (updateFlag != null) {
                updateFlag.setVisibility(View.GONE);
            }
        } else {
            if (UpdateState.updateMsg != null && UpdateState.updateMsg.getUpdateVersionCode() > IflyHelper.getVersionCode()) {
                updateFlag.setVisibility(View.VISIBLE);
            } else {
                updateFlag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUpdateSuccess(UpdateMsg updateMsg) {
        // Reads UpdateState.updateMsg rather than the message passed in.
        fillUpdateFlag();
    }

    @Override
    public void onUpdateFailure(IflyException e) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getStatisticsPageName() {
        // Page name used for statistics.
        return "PAGE_SETUP";
    }
}
