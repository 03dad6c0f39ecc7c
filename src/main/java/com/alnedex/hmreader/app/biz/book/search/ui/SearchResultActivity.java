/*
 * Hosts a SearchBookFragment that shows results for one keyword, with the keyword as the screen
 * title. start passes the keyword, hot-word type and scope as string extras, and onCreate parses
 * them back before building the fragment.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;

public class SearchResultActivity extends HMBaseActivity {

    private SearchBookFragment searchFragment;
    private String keyWords;
    private int hotWordsType;
    private int scope;

    /**
     * hotWordsType and scope are sent as strings and read back with Integer.valueOf. The screen
     * must therefore be started through this method, or with the same three string extras, for
     * onCreate to succeed.
     */
    public static void start(Context c, String keyWords, int hotWordsType, int scope) {
        Intent intent = new Intent();
        intent.putExtra("keyWords", keyWords);
        intent.putExtra("hotWordsType", String.valueOf(hotWordsType));
        intent.putExtra("scope", String.valueOf(scope));
        intent.setClass(c, SearchResultActivity.class);
        c.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Intent intent = getIntent();
        keyWords = intent.getStringExtra("keyWords");
        hotWordsType = Integer.valueOf(intent.getStringExtra("hotWordsType"));
        scope = Integer.valueOf(intent.getStringExtra("scope"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // The fragment gets the keyword, the two parsed numbers, an empty string, and the log
            // bundle and page path from the base activity.
            searchFragment = SearchBookFragment.newInstance(keyWords, hotWordsType, scope, "", getLogBundle(), getPagePath());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, searchFragment);
            // The fragment is added only on first creation; after recreation the restored
            // instance is reused.
            transaction.commit();
        } else {
            searchFragment = (SearchBookFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        }

        // The title is the keyword, which is null if the extra was missing.
        setTitle(keyWords);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
