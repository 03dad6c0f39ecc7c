/*
 * Shows a web page in a browser fragment and waits for the page's script bridge to report a chosen
 * source site. The choice arrives as a local broadcast carrying JSON. The JSON is parsed in a task
 * handed to CommonExecutor, and its completion listener delivers the parsed site, if any, as an OK
 * result before the screen finishes. Callers launch the screen through start, which uses request
 * code 1024 and routes the result to the given callback.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.BaseActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.common.util.JsonUtils;

public class ChangeSourceSiteRecommendActivity extends BaseActivity {
    private String url;
    private View closeButton;
    /**
     * Reacts only to the readBook bridge action with a non-blank params string. Blank or missing
     * params leave the screen open and deliver nothing.
     */
    private BroadcastReceiver jsCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.equals("action.js.interface.method.readBook", action)) {
                return;
            }
            final String params = intent.getStringExtra("params");
            if (!StringUtils.isBlank(params)) {
                selectSiteFromJson(params);
            }
        }
    };

    /**
     * The url is put first and the extras are copied after it, so a "url" key inside extras
     * replaces the argument. For example, start(a, "p1", cb, extras holding url "p2") loads "p2".
     */
    public static final void start(BaseActivity activity, String url, ActivityResultCallback callback, Bundle extras) {
        Intent intent = new Intent(activity, ChangeSourceSiteRecommendActivity.class);
        intent.putExtra("url", url);
        if (null != extras) {
            intent.putExtras(extras);
        }
        activity.startForResult(1024, intent, callback);
    }

    private void selectSiteFromJson(final String json) {
        // A one-element array lets the parsing task and the completion listener share the result,
        // since anonymous classes can capture only final locals.
        final BookSitesUpdate[] siteHolder = {null};
        CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
            @Override
            public void onExecuteComplete() {
                BookSitesUpdate site = siteHolder[0];
                if (null != site) {
                    Intent intent = new Intent();
                    intent.putExtra("siteSelected", site);
                    ChangeSourceSiteRecommendActivity.this.deliverResult(Activity.RESULT_OK, intent);
                }
                // finish runs whether or not parsing produced a site. Invalid or unparseable JSON
                // therefore closes the screen without delivering a result.
                ChangeSourceSiteRecommendActivity.this.finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Any parse exception is swallowed, leaving the holder at null so the listener
                // skips deliverResult.
                try {
                    BookSitesUpdate book = (BookSitesUpdate) JsonUtils.fromJson(json, BookSitesUpdate.class);
                    if (null != book) {
                        siteHolder[0] = book;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_change_source_site_recommend);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Replaces whatever occupies webview_container. commitAllowingStateLoss does not throw if
        // the activity state has already been saved.
        BrowserFragment browserFragment = BrowserFragment.newInstance(url, getPageName());
        getSupportFragmentManager().beginTransaction().replace(R.id.webview_container, browserFragment).commitAllowingStateLoss();
        // The receiver is registered only after the content and fragment are set up, and onDestroy
        // unregisters it.
        IntentFilter jsCallFilter = new IntentFilter("action.js.interface.method.readBook");
        LocalBroadcastManager.getInstance(this).registerReceiver(jsCallReceiver, jsCallFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jsCallReceiver);
    }
}
