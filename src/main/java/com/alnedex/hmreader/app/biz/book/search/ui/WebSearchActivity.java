/*
 * Hosts a single SearchWebFragment under the tag "search" and passes back presses to it first.
 * onCreate sets the layout and calls showSearchFragment. That method reuses a fragment restored by
 * the fragment manager, or creates one from the launch intent's "keyword" extra and all of its
 * extras.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;

public class WebSearchActivity extends HMBaseActivity {

    private FragmentManager fragmentManager;
    private SearchWebFragment searchFragment;
    private HMBaseFragment currentFragment;

    /**
     * Launches with no extras, so the fragment receives a null keyword and null extras.
     */
    public static void webSearch(Context c) {
        Intent intent = new Intent(c, WebSearchActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);

        fragmentManager = getSupportFragmentManager();

        showSearchFragment();

    }

    private void showSearchFragment() {
        // Does nothing when the search fragment is already the current one, so repeated calls
        // never add a second copy.
        if (currentFragment != null && currentFragment == searchFragment) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (searchFragment == null) {
            // After recreation the fields are null, but the fragment manager may still hold the
            // tagged fragment; finding it by tag avoids adding a duplicate.
            searchFragment = (SearchWebFragment) fragmentManager.findFragmentByTag("search");
        }
        if (searchFragment == null) {
            searchFragment = SearchWebFragment.newInstance(getIntent().getStringExtra("keyword"), 0, 0, getIntent().getExtras(), getPagePath());
            transaction.add(R.id.web_search_root, searchFragment, "search");
        } else {
            transaction.show(searchFragment);
        }
        currentFragment = searchFragment;
        // Commits even if the activity state was already saved, accepting that this change may
        // then be lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        boolean isHandled = currentFragment == null ? false : currentFragment.handleBackEvent();
        if (!isHandled) {
            super.onBackPressed();
        }
    }
}
