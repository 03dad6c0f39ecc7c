/*
 * Shows a search box. Each tap on the button trims the text, URL-encodes it and appends it to the
 * anchor search page url. A new BrowserFragment for that url then replaces whatever the fragment
 * container held, so only the latest result is shown. The log bundle passed to intoAnchorSearch is
 * copied into the intent extras.
 */
package com.alnedex.hmreader.app.biz.anchor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 主播搜索：输入关键字后，在主播搜索页中显示结果
 */
public class SearchAnchorActivity extends HMBaseActivity {

    private EditText searchInput;

    public static void intoAnchorSearch(Context context, Bundle logBundle) {
        Intent intent = new Intent(context, SearchAnchorActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_anchor);
        searchInput = (EditText) findViewById(R.id.search_input);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchInput.getText().toString().trim());
            }
        });
    }

    private void search(String keyword) {
        String url;
        try {
            // Example: the keyword "a b" becomes "a+b", because URLEncoder turns spaces into plus
            // signs, not %20. An empty keyword still runs the search with nothing appended.
            url = UrlConfig.getAnchorSearchPageUrl() + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch exists only because the checked
            // exception must be caught; it would append the raw keyword.
            url = UrlConfig.getAnchorSearchPageUrl() + keyword;
        }
        BrowserFragment fragment = BrowserFragment.newInstance(getString(R.string.search_anchor_title), url, getLogBundle());
        // commitAllowingStateLoss lets the swap happen even after the activity state has been
        // saved, but the change is lost if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
    }
}
