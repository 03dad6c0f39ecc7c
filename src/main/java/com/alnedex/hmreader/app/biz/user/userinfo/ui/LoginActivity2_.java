/*
 * Extends LoginActivity2, fills its fields from intent extras and its view fields from the layout,
 * then hands control to setView. onCreate swaps in this activity's notifier so that init_
 * registers this class as the view-change listener there. Extras are read before super.onCreate so
 * the parent sees them, and the earlier notifier is restored afterwards. setContentView then fires
 * onViewChanged, which finds the views, wires nine click targets to the parent's handlers through
 * bindClick, and calls setView.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated-style subclass: reads the run mode, title, account type and third-party flag from the
 * intent, binds the views and clicks, then calls setView.
 */
public final class LoginActivity2_ extends LoginActivity2 implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered in init_. Every setContentView override notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active before, so it can be put back once
        // super.onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate so runMode, title, accountType and showThirdLogin are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the restore, and reaches onViewChanged through this class's own
        // setContentView override.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, every field keeps its default value.
        if (extras_ != null) {
            // Each key is checked first, so a missing key leaves the field unchanged rather than
            // resetting it to 0, null or false.
            if (extras_.containsKey("run.mode")) {
                runMode = extras_.getInt("run.mode");
            }
            if (extras_.containsKey(TAB_TITLE)) {
                title = extras_.getString(TAB_TITLE);
            }
            if (extras_.containsKey(BIND_ACCOUNT_TYPE)) {
                accountType = extras_.getString(BIND_ACCOUNT_TYPE);
            }
            if (extras_.containsKey("show_third_login")) {
                showThirdLogin = extras_.getBoolean("show_third_login");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again, but keys it lacks keep the values from the earlier
        // intent.
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView, so the views exist when onViewChanged looks
        // them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are assigned before setView runs at the end of this method, so setView
        // can rely on them.
        phoneInput = (EditText) hasViews.internalFindViewById(R.id.phone_input);
        codeInput = (EditText) hasViews.internalFindViewById(R.id.code_input);
        getCodeButton = (Button) hasViews.internalFindViewById(R.id.btn_get_code);
        loginButton = (Button) hasViews.internalFindViewById(R.id.btn_login);
        clearCodeButton = (ImageView) hasViews.internalFindViewById(R.id.btn_clear_code);
        thirdPartyLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.layout_third_party);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title_view);
        qqLoginIcon = (ImageView) hasViews.internalFindViewById(R.id.login_qq);
        huaweiLoginView = (ImageView) hasViews.internalFindViewById(R.id.login_huawei);
        tipView = (TextView) hasViews.internalFindViewById(R.id.tip_view);
        bindClick(getCodeButton, 0);
        bindClick(loginButton, 1);
        bindClick(clearCodeButton, 2);
        // Exit, WeChat, Weibo and back have no fields, so they are looked up only to bind their
        // clicks.
        bindClick(hasViews.internalFindViewById(R.id.btn_exit), 3);
        bindClick(hasViews.internalFindViewById(R.id.login_wechat), 4);
        bindClick(qqLoginIcon, 5);
        bindClick(hasViews.internalFindViewById(R.id.login_weibo), 6);
        bindClick(huaweiLoginView, 7);
        bindClick(hasViews.internalFindViewById(R.id.btn_back), 8);
        // Runs last, after every view and click has been bound.
        setView();
    }

    private void bindClick(View view, final int which) {
        // A view missing from the layout is skipped instead of throwing.
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each code selects one parent handler: 5, for example, runs onClickLoginQQ. Any
                // code outside 0 to 7, which here is only 8, runs setBtn_back.
                switch (which) {
                    case 0:
                        clickGetCodeBtn();
                        break;
                    case 1:
                        login();
                        break;
                    case 2:
                        onClickClearCode();
                        break;
                    case 3:
                        onClickExit();
                        break;
                    case 4:
                        onClickLoginWechat();
                        break;
                    case 5:
                        onClickLoginQQ();
                        break;
                    case 6:
                        onClickLoginWeibo();
                        break;
                    case 7:
                        onClickLoginHuawei();
                        break;
                    default:
                        setBtn_back();
                        break;
                }
            }
        });
    }
}
