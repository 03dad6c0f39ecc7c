/*
 * Shows an agreement or declaration web page with a title and a dismiss button. Each static show
 * method takes a URL from UrlConfig and passes it, with the optional log bundle, to startByUrl or
 * startWithTransition. startByUrl can also add a custom title. Both start this activity with a
 * "url" extra and an enter animation. onCreate reads that URL, sets the title from resolveTitle
 * and embeds a BrowserFragment for the page; finish plays an exit animation.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;

/**
 * Description : 版权声明
 */
public class RightDeclareActivity extends HMBaseActivity {
    /**
     * Read from the "url" extra in onCreate before resolveTitle, which compares it with the
     * UrlConfig addresses.
     */
    private String url;
    private BrowserFragment browserFragment;
    private View dismissButton;

    public static void show(FragmentActivity activity, Bundle logBundle) {
        // A null activity is ignored, here and in the other show methods.
        if (activity != null) {
            String url = UrlConfig.getDisclaimerPageUrl();
            startByUrl(url, activity, logBundle);
        }
    }

    public static void showUserAgreement(FragmentActivity activity, Bundle logBundle) {
        if (activity != null) {
            String url = UrlConfig.getUserAgreementUrl();
            startByUrl(url, activity, logBundle);
        }
    }

    public static void showPayAgreement(FragmentActivity activity, Bundle logBundle) {
        if (activity != null) {
            String url = UrlConfig.getPayAgreementUrl();
            startByUrl(url, activity, logBundle);
        }
    }

    /**
     * Accepts a plain Activity, as startByUrl does.
     */
    public static void showCodeTransferProtocol(Activity activity, Bundle logBundle) {
        if (activity != null) {
            String url = UrlConfig.getTranscodingUrl();
            startByUrl(url, activity, logBundle);
        }
    }

    /**
     * Same URL as the two-argument overload, but launched through startWithTransition so the
     * caller picks the animation.
     */
    public static void showPayAgreement(final FragmentActivity activity, final String transition, Bundle logBundle) {
        if (activity != null) {
            String url = UrlConfig.getPayAgreementUrl();
            startWithTransition(url, activity, transition, logBundle);
        }
    }

    private static void startWithTransition(final String url, final FragmentActivity activity, final String transition, final Bundle logBundle) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        uri.appendQueryParameter("package", IflyHelper.getPackageName());
        uri.appendQueryParameter("version", IflyHelper.getVersionName());
        uri.appendQueryParameter("appId", "43");
        // The intent and the transition are posted to the activity's UI thread, so this can be
        // called from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, RightDeclareActivity.class);
                intent.putExtra("url", url);
                if (logBundle != null) {
                    intent.putExtras(logBundle);
                }
                activity.startActivity(intent);
                // Transition "1" or "2" picks one of two enter animations; a blank or any other
                // value leaves the animation unchanged.
                if (!StringUtils.isBlank(transition)) {
                    if ("1".equalsIgnoreCase(transition)) {
                        activity.overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.fragment_exit_none);
                    } else if ("2".equalsIgnoreCase(transition)) {
                        activity.overridePendingTransition(R.anim.fragment_enter_from_right_anim, R.anim.fragment_exit_none);
                    }
                }
            }
        });
    }

    public static void showPrivacyRights(FragmentActivity activity, Bundle logBundle) {
        if (activity != null) {
            String url = UrlConfig.getPrivacyRightsUrl();
            startByUrl(url, activity, logBundle);
        }
    }

    /**
     * A null title adds no custom.title extra, so resolveTitle picks the title from the URL. The
     * same enter animation is applied on every call.
     */
    public static void startByUrl(String title, String url, Activity activity, Bundle logBundle) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        uri.appendQueryParameter("package", IflyHelper.getPackageName());
        uri.appendQueryParameter("version", IflyHelper.getVersionName());
        uri.appendQueryParameter("appId", "43");
        Intent intent = new Intent(activity, RightDeclareActivity.class);
        intent.putExtra("url", url);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        if (title != null) {
            intent.putExtra("custom.title", title);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.activity_none);
    }

    public static void startByUrl(String url, Activity activity, Bundle logBundle) {
        startByUrl(null, url, activity, logBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.dialog_right_declare);
        ((TextView) findViewById(R.id.agreements_title)).setText(resolveTitle());
        dismissButton = findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The page itself is loaded by BrowserFragment, which gets the URL and this screen's log
        // bundle.
        browserFragment = BrowserFragment.newInstance(url, getLogBundle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.webview_container, browserFragment);
        // commitAllowingStateLoss does not throw if the activity's state was already saved, though
        // the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A non-blank custom.title wins; otherwise url is matched against four UrlConfig getters.
     * Example: show passes the disclaimer URL, which is not among them, so it gets
     * title_right_declare unless it equals one of the four. A null url also falls to that default.
     */
    private String resolveTitle() {
        String title = getIntent().getStringExtra("custom.title");
        if (StringUtils.isNotBlank(title)) {
            return title;
        }

        if (UrlConfig.getUserAgreementUrl().equals(url)) {
            title = getString(R.string.title_user_agreement);
        } else if (UrlConfig.getPrivacyRightsUrl().equals(url)) {
            title = getString(R.string.title_privacy_agreement);
        } else if (UrlConfig.getPayAgreementUrl().equals(url)) {
            title = getString(R.string.title_pay_agreement);
        } else if (UrlConfig.getTranscodingUrl().equals(url)) {
            title = getString(R.string.code_transfer_protocol);
        } else {
            title = getString(R.string.title_right_declare);
        }
        return title;
    }

    /**
     * The exit animation runs on every finish, including the dismiss button's.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_none, R.anim.exit_to_bottom_anim);
    }
}
