/*
 * Lists the source sites available for a book and returns the one the user taps to the caller.
 * start launches it for a result with request code 1024 through the given launcher and slides it
 * in from the bottom. onCreate reads the book, wires the views and calls loadSites; its
 * SourceSiteLoader callback fills the list with the book's current site marked. Tapping an entry
 * stops playback if it is running, puts the site in the result Intent under the key that
 * getSelectedSite reads, and finishes with RESULT_OK. The close button finishes without calling
 * deliverResult.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.ActivityResultLauncher;
import com.alnedex.hmreader.app.base.BaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.BookSitesUpdate;
import com.alnedex.hmreader.app.biz.book.reading.callback.SourceSiteCallback;
import com.alnedex.hmreader.app.biz.book.reading.loader.SourceSiteLoader;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.config.SiteConfig;

import java.util.List;

public class SourceSiteActivity extends BaseActivity {

    private TextView titleView;
    private View closeButton;
    private ListView listView;
    private TextView searchCountView;

    private View loadingView;
    private View errorView;
    private ImageView errorImage;
    private TextView errorText;

    private CallHandler searchCall;
    private Book book;
    private SiteListAdapter adapter;

    /**
     * Reads the same "siteSelected" extra that returnSelectedSite writes; null data gives null.
     */
    public static final BookSitesUpdate getSelectedSite(Intent data) {
        return data == null ? null : (BookSitesUpdate) data.getSerializableExtra("siteSelected");
    }

    private void loadSites() {
        showLoading();
        setErrorVisible(false);
        // A request already running is cancelled, so a retry does not leave two callbacks filling
        // the list.
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
        searchCall = new SourceSiteLoader(new SourceSiteCallback() {
            @Override
            public void onError(IflyException e) {
                // The error view stays clickable and calls loadSites again.
                setErrorVisible(true);
                hideLoading();
            }

            @Override
            public void onSuccess(List<BookSitesUpdate> bookSitesUpdateList) {
                hideLoading();
                setErrorVisible(false);
                showSites(bookSitesUpdateList);
            }
        }, book).load();
    }

    /**
     * The activity transition is overridden after launching; finish applies the matching exit so
     * the screen slides back down.
     */
    public static void start(Activity activity, ActivityResultLauncher launcher, Book book, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SourceSiteActivity.class);
        intent.putExtra("book", book);
        launcher.startForResult(1024, intent, callback);
        activity.overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.activity_none);
    }

    private void returnSelectedSite(BookSitesUpdate siteSelected) {
        Intent data = new Intent();
        data.putExtra("siteSelected", siteSelected);
        // The result is handed over before finish, which closes the screen.
        deliverResult(RESULT_OK, data);
        finish();
    }

    private void showSites(List<BookSitesUpdate> sites) {
        String searchCount = String.format("共搜索到" + sites.size() + "个网站:");
        searchCountView.setText(searchCount);
        adapter = new SiteListAdapter(this, sites);
        // Marks the site SiteConfig holds for the book as selected in the list.
        String defaultSiteId = SiteConfig.getSiteId(book);
        adapter.setSelectedSiteId(defaultSiteId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // Playback stops before a new site is returned.
                    if (PlayerService.isPlayingNow()) {
                        PlayerService.stopPlayerService();
                    }
                    BookSitesUpdate site = (BookSitesUpdate) adapter.getItem(position);
                    returnSelectedSite(site);
                }
            }
        });
    }

    private void readBookFromIntent() {
        Intent intent = getIntent();
        book = (Book) intent.getSerializableExtra("book");
    }

    private void setErrorVisible(boolean visible) {
        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Every way of closing, including after a selection, uses the slide-down exit.
        super.finish();
        overridePendingTransition(R.anim.activity_none, R.anim.exit_to_bottom_anim);
    }

    @Override
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        TextView text = (TextView) loadingView.findViewById(R.id.loading_text);
        text.setText(getString(R.string.loading_common_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_source_site);
        readBookFromIntent();

        closeButton = findViewById(R.id.btn_close);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_view);
        searchCountView = (TextView) findViewById(R.id.search_result_count);
        loadingView = findViewById(R.id.loading_layout);
        errorView = findViewById(R.id.error);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorText = (TextView) findViewById(R.id.error_text);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view repeats the site search.
                loadSites();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("换源");
        loadSites();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a site search still in flight.
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
    }
}
