/*
 * Runs a phone-number login screen that can also sign in through QQ, WeChat, Weibo or a Huawei
 * account, or bind a phone number to the current account. Static launchers put a run mode, an
 * optional LoginTask class name and a log bundle into the intent, and setView builds the
 * presenters and reads those extras. Phone login goes from clickGetCodeBtn to VerifyCodePresenter,
 * then from login() to LoginPresenter or BindAccountPresenter. Third-party login goes from
 * ShareSDK callbacks through UIHandler messages and handleMessage to
 * LoginPresenter.loginWithTicket. Presenter callbacks set loginResult, user and extras, and
 * finish() turns them into the activity result.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.mob.tools.utils.UIHandler;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.base.LoadingDialog;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.user.action.PageStats;
import com.alnedex.hmreader.app.biz.user.domain.ThirdPartyInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.UserPreference;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter2.BindAccountPresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter2.LoginPresenter;
import com.alnedex.hmreader.app.biz.user.userinfo.presenter2.VerifyCodePresenter;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity2 extends HMBaseActivity implements Handler.Callback, TextView.OnEditorActionListener, PlatformActionListener {

    /**
     * Used both as a loginResult value and as the result code that finish() passes to setResult
     * when a login or bind attempt has failed.
     */
    public static final int LOGIN_RESULT_FAILED = 2;

    /**
     * Result extra keys written by finish() on success: the logged-in User, the bound phone number
     * from the bind flow, and the ThirdPartyInfo built during a third-party sign-in.
     */
    public static final String RET_KEY_USER = "user";

    public static final String RET_KEY_PHONENO = "phoneno";

    public static final String RET_KEY_THIRD_PARTY = "third.party";

    /**
     * Intent extra names that bindPhoneNo writes, carrying the screen title and the account type.
     */
    public static final String BIND_ACCOUNT_TYPE = "bindAccountType";

    public static final String TAB_TITLE = "tabTitle";

    EditText phoneInput;

    EditText codeInput;

    Button getCodeButton;

    Button loginButton;

    ImageView clearCodeButton;

    RelativeLayout thirdPartyLayout;

    TextView titleView;

    ImageView qqLoginIcon;

    ImageView huaweiLoginView;

    TextView tipView;

    /**
     * Value 4 selects the bind flow in initPresenters() and login(); any other value uses the
     * login presenter. The launchers send 1 (login), 3 (changeUser) and 4 (bindPhoneNo).
     */
    int runMode;

    String title;
    /**
     * "type_bind_account" switches loginMode to "1" and hides the third-party row in setView.
     */
    String accountType;

    /**
     * Kept so that onDestroy can stop the resend countdown after the screen goes away.
     */
    private Timer countdownTimer;
    private User user;
    private Bundle extras;
    private LoginPresenter loginPresenter;
    private BindAccountPresenter bindPhonePresenter;
    private VerifyCodePresenter codePresenter;
    private ThirdPartyInfo thirdPartyInfo;
    private LoadingDialog loadingDialog;
    /**
     * 1 (the start value) means nothing finished and finish() reports RESULT_CANCELED, 0 means
     * success and finish() returns RESULT_OK with data, and LOGIN_RESULT_FAILED means the last
     * attempt failed.
     */
    private int loginResult = 1;
    /**
     * Sent with each verify-code request: "1" when accountType is "type_bind_account", otherwise
     * "0".
     */
    private String loginMode = "0";
    /**
     * Handle returned by LoginTask.startLogin; onDestroy cancels it so a pending task does not
     * report back to a destroyed screen.
     */
    private CallHandler loginTaskHandler;

    /**
     * Built by reflection in setView from the "login.task.class.name" extra; while null, a
     * successful login simply closes the screen.
     */
    private LoginTask loginTask = null;

    boolean showThirdLogin = true;

    /**
     * Opens the screen in run mode 1 for a result under request code 1024. The log bundle is
     * merged before "run.mode" and "show_third_login" are written, so those two keys win over any
     * duplicates in the bundle, but the bundle can overwrite the task class name.
     */
    public static void login(HMThemeBaseActivity activity, Bundle logBundle, Class<? extends LoginTask> loginTaskClass, ResultHandler resultHandler, boolean showThirdLogin) {
        Intent intent = new Intent(activity, LoginActivity2_.class);
        if (loginTaskClass != null) {
            intent.putExtra("login.task.class.name", loginTaskClass.getName());
        }
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("run.mode", 1);
        intent.putExtra("show_third_login", showThirdLogin);
        activity.jumpForTask(1024, intent, resultHandler);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * Starts the screen without a result handler or run mode, so no caller receives its result.
     */
    public static void loginFromNotification(Context context, Bundle logBundle) {
        Intent intent = new Intent(context, LoginActivity2_.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        context.startActivity(intent);
    }

    /**
     * Same as login(), but in run mode 3 and without the show_third_login extra.
     */
    public static void changeUser(HMThemeBaseActivity activity, Bundle logBundle, Class<? extends LoginTask> loginTaskClass, ResultHandler resultHandler) {
        Intent intent = new Intent(activity, LoginActivity2_.class);
        if (loginTaskClass != null) {
            intent.putExtra("login.task.class.name", loginTaskClass.getName());
        }
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("run.mode", 3);
        activity.jumpForTask(1024, intent, resultHandler);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * Run mode 4 makes initPresenters() attach the bind presenter in place of the login presenter, and makes
     * login() bind the phone number to the current account.
     */
    public static void bindPhoneNo(HMThemeBaseActivity activity, String title, String accountType, Bundle logBundle, ResultHandler resultHandler) {
        Intent intent = new Intent(activity, LoginActivity2_.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra(TAB_TITLE, title);
        intent.putExtra("run.mode", 4);
        intent.putExtra(BIND_ACCOUNT_TYPE, accountType);
        activity.jumpForTask(1024, intent, resultHandler);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * Sets up the screen from the intent extras. initPresenters() must run first, because the presenters it
     * creates are used by every click handler below.
     */
    public void setView() {
        PageStats.trackRechargeEntry(this);
        initPresenters();
        Intent intent = getIntent();
        if (intent != null) {
            String loginTaskClassName = intent.getStringExtra("login.task.class.name");
            if (loginTaskClassName != null) {
                try {
                    // The class needs a public no-argument constructor and must implement
                    // LoginTask. Any failure, including a ClassCastException, is only logged,
                    // which leaves loginTask null so that login just finishes.
                    loginTask = (LoginTask) Class.forName(loginTaskClassName).newInstance();
                    loginTask.initWithIntent(this, intent);
                } catch (Throwable e) {
                    Logging.e("LoginActivity2", "reflect class error", e);
                }
            }

            // An external tip text shows in tipView; a blank or missing tip hides that view.
            String loginTip = intent.getStringExtra("key.extern.login.tip");
            if (StringUtils.isBlank(loginTip)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(loginTip);
            }
        }

        if (!StringUtils.isBlank(title)) {
            setTitle(title);
            titleView.setText(title);
        }

        // Later checks can override this one. For example, with showThirdLogin true and
        // accountType "type_bind_account", the row becomes visible here and is then hidden at the
        // bind check. An unsupported module hides it in every case.
        if (!showThirdLogin) {
            thirdPartyLayout.setVisibility(View.GONE);
        } else {
            thirdPartyLayout.setVisibility(View.VISIBLE);
        }

        if ("type_bind_account".equals(accountType)) {
            loginMode = "1";
            thirdPartyLayout.setVisibility(View.GONE);
        } else {
            loginMode = "0";
        }

        if (!AppConfig.isModuleSupported()) {
            thirdPartyLayout.setVisibility(View.GONE);
        }

        setNavigationIcon(R.drawable.ic_action_close);

        User user = ModuleRegistry.getUserModule().getUser();
        // Pre-fills the stored phone number, skipping blank values and the literal string "null".
        if (user != null && !StringUtils.isBlank(user.getPhoneNum()) && !"null".equals(user.getPhoneNum())) {
            phoneInput.setText(user.getPhoneNum());
        }
        if (IflyHelper.supportHuaweiLoginAndBuy(this)) {
            huaweiLoginView.setVisibility(View.VISIBLE);
        } else {
            huaweiLoginView.setVisibility(View.GONE);
        }
        codeInput.addTextChangedListener(clearCodeWatcher);
        codeInput.setOnEditorActionListener(this);
        hideToolBar();
        // This sets the activity title after the custom title above, so the window title ends up
        // as the login string while titleView keeps the custom text.
        setTitle(R.string.login);
        initAgreementText();
    }

    /**
     * The countdown starts when the presenter calls hideLoading, not when it calls onCodeSent.
     * onCodeSent does nothing, and onCodeFailed only re-enables the button.
     */
    private void initCodePresenter() {
        codePresenter = new VerifyCodePresenter();
        codePresenter.attachView(new VerifyCodePresenter.VerifyCodeView() {
            @Override
            public void hideLoading() {
                // The task starts at 60 and decrements on every tick. While it is above 0, the
                // button shows the remaining seconds, disabled and at half alpha; at 0, the button
                // is restored and the timer cancelled.
                TimerTask timerTask = new TimerTask() {

                    int countdown = 60;

                    @Override
                    public void run() {
                        // Timer ticks run on a background thread, so the button changes go through
                        // runOnUiThread.
                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {
                                if (countdown == 0) {
                                    getCodeButton.setText(getString(R.string.get_code));
                                    getCodeButton.setEnabled(true);
                                    ViewUtils.setAlpha(getCodeButton, 1.0f);
                                    getCodeButton.setSelected(false);
                                } else if (countdown >= 0) {
                                    getCodeButton.setText(String.format(getString(R.string.wait_get_code), countdown));
                                    getCodeButton.setEnabled(false);
                                    ViewUtils.setAlpha(getCodeButton, 0.5f);
                                    getCodeButton.setSelected(true);
                                }
                            }
                        });
                        if (countdown == 0) {
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                        }
                        countdown--;
                    }
                };

                // The first tick runs with no delay, then one tick runs each 1000 ms.
                countdownTimer = new Timer();
                countdownTimer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onCodeSent(String msg) {
            }

            @Override
            public void onCodeFailed(String code, String msg) {
                getCodeButton.setEnabled(true);
                if (StringUtils.isNotBlank(msg)) {
                    showToast(msg);
                } else {
                    showToast(getString(R.string.code_failure));
                }
            }
        });
    }

    private void initBindPresenter() {
        bindPhonePresenter = new BindAccountPresenter();
        bindPhonePresenter.attachView(new BindAccountPresenter.BindAccountView(){
            @Override
            public void showLoading() {
                showLoadingDialog(false);
            }

            @Override
            public void hideLoading() {
            }

            // A successful bind counts as success (loginResult 0), but user stays unset, so the
            // caller mainly gets the phone number under RET_KEY_PHONENO.
            @Override
            public void onBindSuccess(String phoneNo, String bindAccountType) {
                loginResult = 0;
                extras = new Bundle();
                extras.putString(RET_KEY_PHONENO, phoneNo);
                finish();
            }

            @Override
            public void onBindFailure(String errorCode, String errorDesc) {
                // Leaves the screen open so the user can retry; loginResult stays at
                // LOGIN_RESULT_FAILED unless a later attempt succeeds.
                hideLoadingDialog();
                loginResult = LOGIN_RESULT_FAILED;
                showToast(errorDesc);
            }
        });
    }

    private void initLoginPresenter() {
        loginPresenter = new LoginPresenter();
        loginPresenter.attachView(new LoginPresenter.LoginView(){
            @Override
            public void showLoading() {
                showLoadingDialog(false);
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onLoginSuccess(String loginType, User user) {
                UserPreference.getInstance().putBooleanAsync("is.tips.user.to.login", false);
                PreferenceUtils.getInstance().remove("is_open_vip_user");
                PreferenceUtils.getInstance().remove("is_recharge_user");
                LoginActivity2.this.onLoginSuccess(user);
                if (loginTask == null) {
                    if (loadingDialog != null && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    finish();
                } else {
                    final User resultUser = user;
                    // With a LoginTask, the screen stays open until the task calls back. Success
                    // replaces extras with the task's bundle and finishes. Error sets
                    // LOGIN_RESULT_FAILED and shows the message but does not close the screen or
                    // dismiss the dialog.
                    loginTaskHandler = loginTask.startLogin(LoginActivity2.this, true, user, new LoginTaskCallback() {
                        @Override
                        public void onLoginTaskSuccess(Bundle bundle) {
                            extras = bundle;
                            LoginActivity2.this.onLoginSuccess(resultUser);
                            if (loadingDialog != null && !isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            finish();
                        }

                        @Override
                        public void onLoginTaskError(IflyException exception) {
                            loginResult = LOGIN_RESULT_FAILED;
                            AnalyticsEvents.loginResult("0");
                            if (exception != null) {
                                showToast(exception.getMessage());
                            }
                        }
                    });
                }
                // Translates the presenter's login type into the code for stats: "0"→"1", "1"→"3",
                // "2"→"2", "3"→"4". Other types are not tracked.
                if ("0".equals(loginType)) {
                    PageStats.trackLoginSuccess(LoginActivity2.this, "1");
                } else if ("1".equals(loginType)) {
                    PageStats.trackLoginSuccess(LoginActivity2.this, "3");
                } else if ("2".equals(loginType)) {
                    PageStats.trackLoginSuccess(LoginActivity2.this, "2");
                } else if ("3".equals(loginType)) {
                    PageStats.trackLoginSuccess(LoginActivity2.this, "4");
                }
            }

            @Override
            public void onLoginFailure(String loginType, String errorCode, String errorDesc) {
                hideLoadingDialog();
                loginResult = LOGIN_RESULT_FAILED;
                AnalyticsEvents.loginResult("0");
                showToast(errorDesc);
                if ("0".equals(loginType)) {
                    PageStats.trackLoginFailure(LoginActivity2.this, "1", errorCode);
                } else if ("1".equals(loginType)) {
                    PageStats.trackLoginFailure(LoginActivity2.this, "3", errorCode);
                } else if ("2".equals(loginType)) {
                    PageStats.trackLoginFailure(LoginActivity2.this, "2", errorCode);
                } else if ("3".equals(loginType)) {
                    PageStats.trackLoginFailure(LoginActivity2.this, "4", errorCode);
                }

                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Exactly one of the bind or login presenters exists, depending on runMode. The third-party
     * paths call loginPresenter, so in run mode 4 that field is null.
     */
    private void initPresenters() {
        initCodePresenter();
        if (4 == runMode) {
            initBindPresenter();
        } else {
            initLoginPresenter();
        }
    }

    private void initAgreementText() {
        TextView tvAgreement = (TextView) findViewById(R.id.tv_agreement);

        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(createAgreementSpan());
    }

    private SpannableString createAgreementSpan() {
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RightDeclareActivity.showUserAgreement(LoginActivity2.this, getLogBundle());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_5d9de3));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RightDeclareActivity.showPrivacyRights(LoginActivity2.this, getLogBundle());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_5d9de3));
                ds.setUnderlineText(false);
            }
        };

        String agreementString = getString(R.string.login_agreements);
        SpannableString spannable = new SpannableString(agreementString);
        // The spans use fixed character offsets: 5 to 13 for the user agreement, and 14 to the end
        // for the privacy text. Changing the login_agreements string in any locale means checking
        // these offsets.
        spannable.setSpan(agreementClick, 5, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyClick, 14, agreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * An empty field and an invalid number get different toasts. A valid number disables the code
     * button until the countdown ends or the request fails, and moves focus to the code field.
     */
    public void clickGetCodeBtn() {
        String phone = phoneInput.getText().toString();
        if ("".equals(phone)) {
            showToast(getString(R.string.login_account_reminder));
        } else if (!isPhone(phone)) {
            showToast(getString(R.string.login_input_true));
        } else {
            loginButton.setEnabled(true);
            getCodeButton.setEnabled(false);
            codePresenter.sendVerifyCode(phone, loginMode);
            codeInput.requestFocus();
        }
    }

    public void onClickClearCode() {
        codeInput.setText("");
    }

    public void onClickExit() {
        finish();
    }

    public void onClickLoginWechat() {
        thirdPartyLogin("Wechat");
        PageStats.trackVipEntry(this);
    }

    public void onClickLoginQQ() {
        thirdPartyLogin("QQ");
        PageStats.trackVipEntry(this);
    }

    public void onClickLoginWeibo() {
        thirdPartyLogin("SinaWeibo");
        PageStats.trackVipEntry(this);
    }

    public void onClickLoginHuawei() {
        signInHuawei(true);
        PageStats.trackVipEntry(this);
    }

    /**
     * Picks the ShareSDK platform by name; an unknown name leaves pf null and nothing happens. Any
     * exception is reported, not shown to the user.
     */
    public void thirdPartyLogin(String NAME) {
        try {
            Platform pf = null;
            switch (NAME) {
                case "QQ":
                    pf = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case "Wechat":
                    pf = ShareSDK.getPlatform(Wechat.NAME);
                    // WeChat sign-in stops here with a toast when the WeChat client is not valid
                    // on the device.
                    if (pf != null && !pf.isClientValid()) {
                        showToast(getString(R.string.no_wechat_client));
                        return;
                    }
                    break;
                case "SinaWeibo":
                    pf = ShareSDK.getPlatform(SinaWeibo.NAME);
                    break;
                default:
                    break;
            }
            // Drops an existing authorization that has a user id, so showUser always asks for a
            // fresh authorization.
            if (pf != null && pf.isAuthValid() && !TextUtils.isEmpty(pf.getDb().getUserId())) {
                pf.removeAccount(true);
            }
            if (pf != null) {
                pf.setPlatformActionListener(this);
                pf.SSOSetting(false);
                // Results come back through onComplete, onCancel or onError, because this activity
                // is the platform's action listener.
                pf.showUser(null);
            }
        } catch (Exception e) {
            ExceptionHandler.report("error.third.party.login", new Exception(getString(R.string.err_third_party_login), e));
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        // Reads the authorized account from the platform database, then adds it to the SDK's
        // user-info map under the keys that handleThirdPartyLogin reads.
        String userId = platform.getDb().getUserId();
        String token = platform.getDb().getToken();
        String userIcon = platform.getDb().getUserIcon();
        String userName = platform.getDb().getUserName();

        String unionId = platform.getDb().get("unionid");

        Logging.d("jdoe", "ShareSDK返回的unionId = " + unionId);

        // Only the user-info action is forwarded; completions of other actions are ignored.
        if (i == Platform.ACTION_USER_INFOR) {
            hashMap.put("platformName", platform.getName());
            hashMap.put("token", token);
            hashMap.put("userID", userId);
            hashMap.put("userIcon", userIcon);
            hashMap.put("userName", userName);
            hashMap.put("unionId", unionId);
            sendThirdPartyMessage(platform.getName(), platform.getDb().getUserId(), hashMap);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            // handleMessage has no case for message 3, so a cancelled authorization only ends
            // here, with no toast.
            UIHandler.sendEmptyMessage(3, this);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (i == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = throwable;
            UIHandler.sendMessage(msg, this);
        }
        ExceptionHandler.report(throwable);
    }

    /**
     * Wraps the map in message 2 and posts it through UIHandler, which then calls handleMessage on
     * this activity.
     */
    private void sendThirdPartyMessage(String name, String id, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = hashMap;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                handleThirdPartyLogin(hashMap);
                break;
            case 4:
                try {
                    Throwable throwable = (Throwable) msg.obj;
                    ExceptionHandler.report("error.login", new Exception("Login onError Message = " + throwable.getMessage()));
                    if (IflyHelper.isDebug()) {
                        HMToast.show(HMApp.getApp(), throwable.getMessage());
                        saveLoginErrorInfoToFile(throwable.getMessage());
                    }
                } catch (Exception e) {
                    Logging.e("jdoe", ExceptionUtils.buildException(e));
                }
                showToast(R.string.login_authorization_failure);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shows a non-cancelable loading dialog and turns the platform's user map into ThirdPartyInfo,
     * with gender mapped to "1", "2" or "0". It then calls loginWithTicket with a server type of
     * "1" for QQ, "2" for WeChat or "3" for Weibo. Any exception, such as a missing gender, is
     * reported and the dialog is dismissed.
     */
    private void handleThirdPartyLogin(HashMap<String, Object> hashMap) {
        try {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.show();
            }
            String name = (String) hashMap.get("userName");
            String id = (String) hashMap.get("userID");
            String unionId = "";
            // A missing union id is sent as an empty string, not null.
            if (hashMap.get("unionId") != null) {
                unionId = (String) hashMap.get("unionId");
            }
            thirdPartyInfo = new ThirdPartyInfo();
            String platformName = (String) hashMap.get("platformName");
            thirdPartyInfo.setPlatformName(platformName);
            thirdPartyInfo.setThirdPartyUserBirthday("");
            thirdPartyInfo.setThirdPartyUserIcon((String) hashMap.get("userIcon"));
            thirdPartyInfo.setThirdPartyUserName(name);
            String serverType = null;

            switch (platformName) {
                case "QQ": {
                    serverType = "1";
                    String gender = (String) hashMap.get("gender");
                    String thirdPartySex;
                    // The QQ gender is compared with the localized male and female strings and
                    // becomes 1, 2 or 0. A missing gender throws a NullPointerException, which the
                    // catch below reports.
                    if (gender.equals(getString(R.string.gender_male))) {
                        thirdPartySex = "1";
                    } else if (gender.equals(getString(R.string.gender_female))) {
                        thirdPartySex = "2";
                    } else {
                        thirdPartySex = "0";
                    }
                    thirdPartyInfo.setThirdPartyUserSex(thirdPartySex);

                    // Missing province or city values become the text "null" in the joined
                    // address.
                    String thirdPartyUserAddress = hashMap.get("province") + " " + hashMap.get("city");
                    thirdPartyInfo.setThirdPartyUserAddress(thirdPartyUserAddress);
                    break;
                }
                case "Wechat":
                    serverType = "2";
                    // WeChat gives sex as an Integer. For example, 1 is stored as "1", and a
                    // missing value throws in the unboxing cast.
                    thirdPartyInfo.setThirdPartyUserSex(String.valueOf(((Integer) hashMap.get("sex")).intValue()));
                    thirdPartyInfo.setThirdPartyUserAddress("");
                    thirdPartyInfo.setAccess_token((String) hashMap.get("token"));
                    thirdPartyInfo.setOpenid((String) hashMap.get("openid"));
                    break;
                case "SinaWeibo": {
                    serverType = "3";
                    String gender = (String) hashMap.get("gender");
                    String thirdPartySex;
                    // Weibo uses "m" and "f", which become "1" and "2"; any other string becomes
                    // "0".
                    if (gender.equals("m")) {
                        thirdPartySex = "1";
                    } else if (gender.equals("f")) {
                        thirdPartySex = "2";
                    } else {
                        thirdPartySex = "0";
                    }
                    thirdPartyInfo.setThirdPartyUserSex(thirdPartySex);
                    thirdPartyInfo.setThirdPartyUserAddress((String) hashMap.get("location"));
                    break;
                }
                default:
                    break;
            }
            // The current user id and the device id go with the ticket, the same as in phone
            // login.
            String oldUserId = ModuleRegistry.getUserModule().getUserId();
            String iMeiCode = IflyHelper.getDeviceId(this);
            loginPresenter.loginWithTicket(id, serverType, name, oldUserId, iMeiCode, unionId);
        } catch (Exception e) {
            ExceptionHandler.report("error.third.party.login", e);
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Checks are ordered: blank phone, then phone format, then blank code, with one toast for the
     * first failure. Run mode 4 binds the number to the current user id; every other mode logs in
     * with phone, code, old user id and device id.
     */
    public void login() {
        try {
            String phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString();

            if (StringUtils.isBlank(phone)) {
                showToast(getString(R.string.login_account_reminder));
            } else if (!isPhone(phone)) {
                showToast(getString(R.string.login_input_true));
            } else if (StringUtils.isBlank(code)) {
                showToast(getString(R.string.code_not_null));
            } else {
                AnalyticsEvents.loginClick();
                String oldUserId = ModuleRegistry.getUserModule().getUserId();
                if (runMode == 4) {
                    bindPhonePresenter.bindAccount(oldUserId, phone, code);
                } else {
                    loginPresenter.login(phone, code, oldUserId, IflyHelper.getDeviceId(context));
                    PageStats.trackGiftEntry(this);
                }
                hideSoftKeyboard();
            }
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here; other exceptions propagate to the
            // caller.
            ExceptionHandler.report("error.phone.login", e);
        }
    }

    public void setBtn_back() {
        finish();
    }

    /**
     * The trimmed input must be 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
     * For example, " 13812345678 " passes and "12812345678" fails because of its second digit.
     */
    public static boolean isPhone(String phone) {
        if (phone == null || phone.trim().length() != 11)
            return false;
        return phone.trim().matches("1[3-9][0-9]{9}");
    }

    /**
     * Shows the clear button only while the code field has text.
     */
    TextWatcher clearCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                clearCodeButton.setVisibility(View.VISIBLE);
            } else {
                clearCodeButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        hideLoadingDialog();

        if (loginTaskHandler != null) {
            loginTaskHandler.cancel();
            loginTaskHandler = null;
        }

        try {
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            ExceptionHandler.report(e);
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        if (loginResult == LOGIN_RESULT_FAILED) {
            setResult(LOGIN_RESULT_FAILED);
        } else if (loginResult == 1) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(RET_KEY_USER, user);
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra(RET_KEY_THIRD_PARTY, thirdPartyInfo);
            if (getLogBundle() != null) {
                intent.putExtras(getLogBundle());
            }
            setResult(RESULT_OK, intent);
        }
        super.finish();
        // Plays the slide-down close animation that matches the push-up open animation used by the
        // launchers.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }

    /**
     * Sets loginResult to 0, broadcasts LOGIN_SUCCESS locally, calls updateUser, then binds the
     * user to FlowerCollector twice, first as Register and then as Login, flushing after each
     * call.
     */
    private void onLoginSuccess(User user) {
        loginResult = 0;
        this.user = user;
        AnalyticsEvents.loginResult("1");
        Intent intent = new Intent("com.iflytek.ggread.action.LOGIN_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateUser();

        UserEntity userEntity = new UserEntity();
        userEntity.setuId(user.userId);
        userEntity.setuName(user.userNickName);
        userEntity.setUNumber(user.phoneNum);

        String thirdPartyPlatformName;

        // Maps the server platform code back to a name, using the same codes that the login paths
        // send ("1" QQ, "2" WeChat, "3" Weibo, "4" Huawei); anything else is "Phone". A null code
        // throws from the string switch.
        switch (user.thirdPartyPlatformName) {
            case "1":
                thirdPartyPlatformName = "QQ";
                break;
            case "2":
                thirdPartyPlatformName = "Wechat";
                break;
            case "3":
                thirdPartyPlatformName = "SinaWeibo";
                break;
            case "4":
                thirdPartyPlatformName = "Huawei";
                break;
            default:
                thirdPartyPlatformName = "Phone";
                break;
        }

        userEntity.setUtype(thirdPartyPlatformName);

        FlowerCollector.bindUser(this, FlowerCollector.UserState.Register, userEntity);
        FlowerCollector.flush(this);

        UserEntity userEntity2 = new UserEntity();
        userEntity2.setuId(user.userId);
        userEntity2.setuName(user.userNickName);
        userEntity2.setUNumber(user.phoneNum);
        userEntity2.setUtype(thirdPartyPlatformName);
        FlowerCollector.bindUser(this, FlowerCollector.UserState.Login, userEntity2);
        FlowerCollector.flush(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key on the code field acts as a tap on the login button; returning false lets
        // the keyboard's default handling continue.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.performClick();
        }
        return false;
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_LOGIN";
    }

    @Override
    public String getStatisticsPageName2() {
        return getString(R.string.login);
    }

    /**
     * Only in debug builds, and only when external storage is mounted, writes the message to
     * login_error.txt at the root of external storage. A write failure is only logged.
     */
    public static void saveLoginErrorInfoToFile(String loginError) {
        if (IflyHelper.isDebug()) {
            boolean canOperate = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if (canOperate) {
                // 保存信息到本地文件
                String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator + "login_error.txt";
                try {
                    FileUtils.writeDataToFile(fileName, loginError);
                } catch (IOException e) {
                    Logging.e("jdoe", ExceptionUtils.buildException(e));
                }
            }
        }
    }

    /**
     * A result code of 0 with a non-null id continues to the server login. Any other result is
     * only logged, with no message to the user.
     */
    private void signInHuawei(boolean isChangeAccount){
        HMSAgent.Hwid.signIn(isChangeAccount, new SignInHandler() {
            @Override
            public void onResult(int resultCode, Object data) {
                SignInHuaweiId signInResult =(SignInHuaweiId) data;

                handleSignInResult(resultCode,signInResult);
            }

            public void handleSignInResult(int i_signInResultCode, SignInHuaweiId huaweiId) {
                if (i_signInResultCode == 0 && huaweiId != null) {
                    Logging.d("asmith", "signIn successful========= signInResult :" + huaweiId.toString());
                    loginWithHuaweiId(huaweiId);
                } else {
                    Logging.i("asmith", "signIn---error: " + i_signInResultCode);
                }
            }

        });
    }

    /**
     * Builds ThirdPartyInfo from the Huawei id and logs in with server type "4". The union id goes
     * in the last argument, which handleThirdPartyLogin also uses for the union id. Only
     * IllegalArgumentException is caught.
     */
    private void loginWithHuaweiId(SignInHuaweiId huaweiId) {
        try {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.show();
            }
            String name = huaweiId.getDisplayName();
            String id = huaweiId.getOpenId();
            thirdPartyInfo = new ThirdPartyInfo();
            String platformName = "HUAWEI";
            thirdPartyInfo.setPlatformName(platformName);
            thirdPartyInfo.setThirdPartyUserBirthday("");
            thirdPartyInfo.setThirdPartyUserIcon(huaweiId.getPhotoUrl());
            thirdPartyInfo.setThirdPartyUserName(name);
            thirdPartyInfo.setThirdPartyUserSex(String.valueOf(huaweiId.getGender()));
            thirdPartyInfo.setOpenid(huaweiId.getOpenId());

            String openid = huaweiId.getUnionId();
            String oldUserId = ModuleRegistry.getUserModule().getUserId();
            String iMeiCode = IflyHelper.getDeviceId(this);
            loginPresenter.loginWithTicket(id, "4", name, oldUserId, iMeiCode, openid);
        } catch (IllegalArgumentException e) {
            ExceptionHandler.report("error.third.party.login", e);
        }
    }

    /**
     * Callback from a LoginTask. On success, the bundle becomes the result extras and the screen
     * closes; on error, the screen stays open with loginResult set to failed.
     */
    public interface LoginTaskCallback {

        void onLoginTaskSuccess(Bundle bundle);

        void onLoginTaskError(IflyException exception);
    }

    /**
     * Optional step after login. initWithIntent runs once in setView; startLogin runs after the
     * presenter reports success, with isNewlyLogin set to true, and its handle is cancelled in
     * onDestroy.
     */
    public interface LoginTask {

        CallHandler startLogin(LoginActivity2 activity, boolean isNewlyLogin, User user, LoginTaskCallback callback);

        void initWithIntent(LoginActivity2 activity, Intent intent);
    }
}
