/*
 * Shows a book's text catalog as a list and opens the reading screen when an entry is tapped. A
 * subclass fills in book and listView, then calls initPresenters, which starts the load through
 * TextCatalogPresenter. Results come back through the CatalogCallback methods, which build or
 * refresh the adapter and scroll to the current chapter. Taps go through ChapterJumpPresenter,
 * whose view callback launches the reader, and each tap is reported with the page path. On resume,
 * reading progress is reapplied to the loaded items.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.ChapterJumpPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.TextCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.view.CatalogCallback;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.report.BookReadStat;

import java.util.List;

public class CatalogListFragment2 extends HMBaseFragment implements CatalogCallback {
    IBook book;

    ListView listView;

    private String pagePath;

    private CatalogAdapter2 adapter;

    private TextCatalogPresenter catalogPresenter;
    private ChapterJumpPresenter readPresenter;

    /**
     * Copies the stat bundle, so the caller's bundle is left unchanged, and adds the book under
     * "book". The returned instance is the layout subclass, which reads the book back from these
     * arguments. pagePath is kept in a field, not in the arguments.
     */
    public static CatalogListFragment2 newInstance(IBook book, String pagePath, Bundle stat) {
        CatalogListFragment2 fragment = new CatalogListFragmentWithLayout();

        Bundle logBundle = stat == null ? new Bundle() : new Bundle(stat);
        logBundle.putSerializable("book", book);

        fragment.setArguments(logBundle);
        fragment.pagePath = pagePath;
        return fragment;
    }

    /**
     * book must already be set, because it is passed to the presenter here. The load starts
     * immediately, so onChaptersLoaded may be called at any later point.
     */
    void initPresenters() {
        catalogPresenter = new TextCatalogPresenter(book);
        catalogPresenter.attachView(this);
        catalogPresenter.loadCatalog(book);

        readPresenter = new ChapterJumpPresenter();
        readPresenter.attachView(new ChapterJumpPresenter.ChapterJumpView() {
            @Override
            public void openReadingPage(Class<? extends Activity> reader, int groupId, int itemId) {
                BookReadListenActivity.readBookFromTextCatalog(getContext(), book, groupId, itemId, getLogBundle());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Progress is refreshed only once a non-empty list has loaded, because before that there
        // are no rows to mark.
        if (adapter != null && ListUtils.isNotEmpty(adapter.getItems()) && catalogPresenter != null) {
            catalogPresenter.applyCatalogProgress(book, adapter.getItems());
        }
    }

    /**
     * Taps that arrive before the first load has created the adapter are ignored.
     */
    void onItemSelected(int position) {
        if (adapter == null) {
            return;
        }

        CatalogItemSelection selection = adapter.getItem(position);
        readPresenter.jumpToChapter(selection, book);

        BookReadStat.reportCatalogClick(getPagePath(), book);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Before initPresenters runs, catalogPresenter is null.
        if (catalogPresenter != null) {
            catalogPresenter.detachView();
        }
    }

    @Override
    public void onLoading() {
        super.showLoadingView();
    }

    @Override
    public void onComplete() {
        super.hideLoadingView();
    }

    @Override
    public void onChaptersLoaded(List<CatalogItemSelection> itemSelections, int chapterIndex, ChapterChecker checker) {
        // A result that arrives while there is no list view is dropped, and no adapter is created.
        if (listView == null) {
            return;
        }
        if (adapter == null) {
            adapter = new CatalogAdapter2(getContext(), book, itemSelections, chapterIndex, checker);
            listView.setAdapter(adapter);
        }
        else {
            adapter.updateData(itemSelections, chapterIndex);
            // Reattaches the adapter when the ListView has been recreated since the adapter was
            // first set.
            if (listView.getAdapter() != adapter) {
                listView.setAdapter(adapter);
            }
        }

        // A negative index means there is no current chapter, so the list keeps its scroll
        // position.
        if (chapterIndex >= 0) {
            listView.setSelection(chapterIndex);
        }
    }

    @Override
    public void onError(String desc) {
        showLoadingErrorView(desc);
    }
}
