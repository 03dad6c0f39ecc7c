/*
 * Hosts a search box above two fragment slots: a web page for the VIP bookshelf, created once and
 * reused, and search results, created afresh for each query. The field currentFragment records
 * which one is visible, so each switch hides it in the same transaction that shows the other. The
 * submit button and any keyboard editor action both route to doSearch. Clearing the text, by the
 * clear button or by deleting it, switches back to the bookshelf page.
 */
package com.alnedex.hmreader.app.biz.user.vip.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchBookFragment;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.action.VipStats;

public class VipBookLibActivity extends HMBaseActivity implements TextView.OnEditorActionListener {
    private EditText searchEdit;
    private View submitButton;
    private ImageView clearButton;

    private FragmentManager fragmentManager;
    private SearchBookFragment searchFragment;
    private BrowserFragment browserFragment;
    /**
     * Whichever fragment was last shown; it stays null only until onCreate shows the bookshelf.
     */
    private HMBaseFragment currentFragment;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, VipBookLibActivity.class);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_book_lib);
        // Assigned before showBrowserFragment, which uses it to begin its transaction.
        fragmentManager = getSupportFragmentManager();
        initViews();

        showBrowserFragment();

        VipStats.trackVipPageExit(getPagePath());
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setSingleLine(true);
        // searchWatcher is a field initializer, so it already exists by the time onCreate reaches
        // this line.
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.requestFocus();
        searchEdit.setHint("搜索会员免费书籍");

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });

        clearButton = (ImageView) findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });
    }

    public void doSearch() {
        // The input is trimmed, so a query of only spaces counts as blank and just shows a toast.
        String searchWord = searchEdit.getText().toString().trim();
        if (StringUtils.isBlank(searchWord)) {
            showToast(getString(R.string.search_null_alert));
        } else {
            hideSoftKeyboard();
            showSearchResult(searchWord);
        }
    }

    private void clearSearch() {
        // Setting empty text fires searchWatcher, which already shows the bookshelf; the call
        // below then hides and reshows that same fragment in one transaction.
        searchEdit.setText("");
        hideSoftKeyboard();
        showBrowserFragment();
    }

    private void showBrowserFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // The bookshelf fragment is created and added only on first use; later calls just show it
        // again.
        if (browserFragment != null) {
            ft.show(browserFragment);
            ft.commit();
        } else {
            browserFragment = BrowserFragment.newInstance("", UrlConfig.getVipBookshelfPageUrl(), getLogBundle());
            ft.add(R.id.fragment, browserFragment).commit();
        }

        currentFragment = browserFragment;
    }

    private void showSearchResult(String keyWord) {
        searchFragment = null;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        // A new results fragment is added to its own container on every search, built from the
        // keyword, fixed paging and type arguments, and the log bundle.
        searchFragment = SearchBookFragment.newInstance(keyWord, 1, 0, "1", getLogBundle(), getPagePath());
        ft.add(R.id.fragment_search, searchFragment);
        ft.commit();
        currentFragment = searchFragment;
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only empty trimmed text triggers the switch, so typing leaves the current fragment
            // showing until a search is made.
            if (StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                hideSoftKeyboard();
                showBrowserFragment();
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, not only search, runs doSearch; returning true tells the framework
        // the action was handled.
        doSearch();
        return true;
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_VIP_BOOK_LIB";
    }

    @Override
    public String getStatisticsPageName2() {
        return "VIP书库";
    }
}
