/*
 * Hosts two fragments in one container, a catalog and a bookmark list, and swaps them from two
 * tabs. The book arrives as a serializable extra, and its kind picks the catalog: a web book gets
 * the web catalog, types 3 and 4 get the first list fragment built from the intent, and any other
 * type gets the second list fragment. Both fragments are built once in onCreate and then reused.
 * show marks the matching tab as selected and replaces the container's content.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogListFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogListFragment2;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.WebCatalogFragment;

/**
 * 目录与书签：the reading page's catalog (a tap opens the chapter) and the book's bookmarks (a tap
 * opens the bookmark's place), switched by two tabs.
 */
public class TextCatalogAndBookmarkActivity_ extends HMBaseActivity implements View.OnClickListener {

    private IBook book;
    private Fragment catalogFragment;
    private Fragment bookmarkFragment;

    public static void start(Context context, IBook book, Bundle logBundle) {
        Intent intent = new Intent(context, TextCatalogAndBookmarkActivity_.class);
        // The log extras are copied first, so the "book" extra written after them wins if a key
        // clashes.
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_catalog_bookmark);
        book = (IBook) getIntent().getSerializableExtra("book");
        findViewById(R.id.tab_catalog).setOnClickListener(this);
        findViewById(R.id.tab_bookmark).setOnClickListener(this);
        // The extra must hold a book, since the type check calls getType on it. The WebBook test
        // runs first, so a web book never reaches the type check.
        catalogFragment = book instanceof WebBook
                ? WebCatalogFragment.newInstance(getIntent(), (WebBook) book, true)
                : book.getType() == 3 || book.getType() == 4 ? CatalogListFragment.newInstance(getIntent(), false)
                : CatalogListFragment2.newInstance(book, getPagePath(), getLogBundle());
        bookmarkFragment = BookmarkListFragment.newInstance(book, getLogBundle());
        show(catalogFragment);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the bookmark tab, including the catalog tab, shows the catalog.
        show(v.getId() == R.id.tab_bookmark ? bookmarkFragment : catalogFragment);
    }

    private void show(Fragment fragment) {
        findViewById(R.id.tab_catalog).setSelected(fragment == catalogFragment);
        findViewById(R.id.tab_bookmark).setSelected(fragment == bookmarkFragment);
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // at the cost of the swap being lost if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.catalog_container, fragment).commitAllowingStateLoss();
    }
}
