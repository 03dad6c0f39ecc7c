/*
 * Fragment that shows the shelf entries from ShelfPresenter as one text row per ShelfInfo and
 * routes taps and long presses by what each entry holds. The presenter loads the shelf on every
 * onResume, when showOppEntry is called and after a removal. Each load ends in showShelf, which
 * replaces shelfInfos. onItemClick and onItemLongClick index shelfInfos by list position, so it
 * must stay in step with the adapter. attachView and the banner registration in onViewCreated are
 * undone in onDestroyView.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.oppact.BannerOppPosition;
import com.alnedex.hmreader.app.biz.oppact.OppActHandlerFactory;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;
import com.alnedex.hmreader.app.biz.shelf.domain.ShelfInfo;
import com.alnedex.hmreader.app.biz.shelf.presenter.ShelfPresenter;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookDeleter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 书架页：书架上的在线书、本地书、网络书和运营活动，按最近阅读排序；末尾一项用于导入本地书。
 * 点击打开，长按移出书架。
 */
public class BookShelfView extends HMBaseFragment implements ShelfPresenter.ShelfView,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * One presenter for the fragment's whole life, attached and detached with each view.
     */
    private final ShelfPresenter presenter = new ShelfPresenter();
    /**
     * Backing data for the adapter rows. ListView positions index straight into it.
     */
    private final List<ShelfInfo> shelfInfos = new ArrayList<>();
    private ListView listView;
    private View loadingView;
    private BannerOppPosition bannerPosition;

    public static BookShelfView newInstance() {
        return new BookShelfView();
    }

    /**
     * Gives the book fetched for the selected item the progress kept on the shelf, so it opens
     * where the user left it.
     */
    public static void syncBookInfo(IBook selected, Book book) {
        // A null selection or null book makes the call a no-op.
        if (selected == null || book == null) {
            return;
        }
        // Looks the book up in ShelfManager by the selected item's bookId. When it is not on the
        // shelf, the fetched book keeps its own progress.
        Book shelfBook = ShelfManager.getInstance().getBook(selected.getBookId());
        if (shelfBook != null) {
            Book.copyProgress(shelfBook, book, true, true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_shelf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.shelf_list);
        loadingView = view.findViewById(R.id.shelf_loading);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        presenter.attachView(this);
        // The shelf's banner (position 5), registered with the opportunity module and unregistered
        // in onDestroyView.
        bannerPosition = new BannerOppPosition("1", (ViewGroup) view.findViewById(R.id.shelf_banner));
        // The same bannerPosition object is removed in onDestroyView, so this field must not be
        // replaced while the view lives.
        ModuleRegistry.getOppModule().addPosition(bannerPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, including the first one after onViewCreated.
        presenter.loadShelf(getContext());
    }

    @Override
    public void onDestroyView() {
        // Detaches before the view is torn down, so presenter callbacks no longer reach listView
        // or loadingView.
        presenter.detachView();
        ModuleRegistry.getOppModule().removePosition(bannerPosition);
        super.onDestroyView();
    }

    /**
     * 运营活动入口被点击后，重新加载书架以显示活动条目
     */
    public void showOppEntry() {
        presenter.loadShelf(getContext());
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showShelf(List<ShelfInfo> infos, List<Book> latestBooks, List<OppContent> accurateOppContents, List<OppContent> latestOppContents) {
        // Copies the entries instead of holding the caller's list; null infos gives an empty
        // shelf. The other three lists are not read here.
        shelfInfos.clear();
        if (infos != null) {
            shelfInfos.addAll(infos);
        }
        List<String> titles = new ArrayList<>(shelfInfos.size());
        for (ShelfInfo info : shelfInfos) {
            titles.add(titleOf(info));
        }
        // A new adapter on each call, with titles in the same order as shelfInfos so positions
        // line up.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    /**
     * Uses the book name first, then the activity title. Any entry with neither gets the
     * import-local-book label.
     */
    private String titleOf(ShelfInfo info) {
        if (info.book != null) {
            return info.book.getName();
        }
        if (info.oppContent != null && info.oppContent.activity != null) {
            return info.oppContent.activity.title;
        }
        return getString(R.string.shelf_import_local_book);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShelfInfo info = shelfInfos.get(position);
        // LocalBook is tested before the general book branch, so local books open through the
        // sdcard path rather than readBook.
        if (info.book instanceof LocalBook) {
            BookReadListenActivity.readBookFromLocalSdcard(getContext(), (LocalBook) info.book, null);
        } else if (info.book != null) {
            BookReadListenActivity.readBook(getContext(), info.book, "from_bookshelf", null);
        } else if (info.oppContent != null && info.oppContent.activity != null) {
            OppActHandlerFactory.getHandler(info.oppContent.activity).onShow(getContext(), info.oppContent);
        } else {
            // Entries with neither a book nor an activity open the local book import screen.
            LocalBookActivity.start(getContext(), false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false for entries without a book, so the long press is not consumed.
        IBook book = shelfInfos.get(position).book;
        if (book == null) {
            return false;
        }
        // Dispatches by concrete type to the matching BookDeleter method. Other IBook types delete
        // nothing, but the row is still removed below.
        if (book instanceof Book) {
            BookDeleter.deleteBooks(Collections.singletonList((Book) book));
        } else if (book instanceof LocalBook) {
            BookDeleter.deleteLocalBooks(Collections.singletonList((LocalBook) book));
        } else if (book instanceof WebBook) {
            BookDeleter.deleteWebBooks(Collections.singletonList((WebBook) book));
        }
        // The row is removed from a copy and shown at once, then the shelf is reloaded. For
        // example, a long press on position 2 of 5 rows shows 4 rows before the deletion or the
        // reload finishes.
        List<ShelfInfo> kept = new ArrayList<>(shelfInfos);
        kept.remove(position);
        showShelf(kept, null, null, null);
        presenter.loadShelf(getContext());
        return true;
    }
}
