/*
 * Shows an EPub's table of contents and opens the reading-and-listening screen at a tapped entry.
 * newInstance stores display type 2 for listening and 1 for reading. onViewCreated reads the book,
 * chooses a local or online presenter by book type, and starts loading. The presenter then drives
 * the loading, progress and error views and delivers the parsed book and the list. Each showItems
 * builds a fresh adapter and calls updatePlayingChapter, which highlights and scrolls to the
 * current entry. In listening mode that entry comes from the player; in reading mode it comes from
 * the shelf's saved progress. syncWithPlayer gives a lighter refresh of the highlight from the
 * player.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.BaseCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.LocalCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.OnlineCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * EPub 目录列表
 */
public class CatalogListFragment extends HMBaseFragment implements BaseCatalogPresenter.ParseView, CatalogAdapter.OnCatalogItemClickListener {
    private ListView listView;
    private IBook book;
    private StreamEPubBook epubBook;
    private BaseCatalogPresenter presenter;
    /**
     * Null until the first showItems, then the presenter's own list.
     */
    private List<CatalogItemInfo> chapters;
    /**
     * Replaced on every showItems.
     */
    private CatalogAdapter adapter;
    /**
     * 1 for reading, 2 for listening, as written by newInstance.
     */
    private int displayType;

    /**
     * Maps the listen flag onto "display.type": true stores 2, false stores 1. The rest of the
     * class branches on these two values, and the listening and player-sync paths check for 2.
     */
    public static CatalogListFragment newInstance(Intent intent, boolean listen) {
        CatalogListFragment fragment = new CatalogListFragment();
        // Starts from the caller's intent extras, so the "book" entry read in onViewCreated comes
        // from that intent.
        Bundle args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        if (listen) {
            args.putInt("display.type", 2);
        } else {
            args.putInt("display.type", 1);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Read before initPresenter and loadCatalog, both of which use it.
        this.book = (IBook) args.getSerializable("book");
        this.displayType = args.getInt("display.type");
        listView = (ListView) view.findViewById(android.R.id.list);
        // Routes list taps to onCatalogItemClick. Positions whose item is null, or taps made before any
        // adapter exists, are dropped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    CatalogItemInfo selectedItem = (CatalogItemInfo) adapter.getItem(position);
                    if (selectedItem != null) {
                        onCatalogItemClick(selectedItem);
                    }
                }
            }
        });
        // The presenter must be attached before loading so that its callbacks reach this fragment.
        initPresenter();
        presenter.loadCatalog(book);
    }

    /**
     * 初始化 presenter
     */
    private void initPresenter() {
        // Type 4 books get the local presenter; every other type uses the online one.
        if (book.getType() == 4) {
            presenter = new LocalCatalogPresenter();
        } else {
            presenter = new OnlineCatalogPresenter();
        }
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches and drops the presenter; the check in onResume then skips reloading.
        if (this.presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void showLoading() {
        // Shows the loading view on every load, including a reload from onResume over an existing
        // list.
        super.showLoadingView();
    }

    @Override
    public void hideLoading() {
        super.hideLoadingView();
    }

    @Override
    public void setProgress(int progress) {
        // Replaces the plain loading view with one showing the download percentage.
        super.showLoadingView(getContext().getString(R.string.downloading_progress, progress));
    }

    @Override
    public void onBookReady(StreamEPubBook book) {
        // Needed to parse a tapped entry and to map positions back to entries. Until it arrives,
        // the listening branch of updatePlayingChapter returns early.
        this.epubBook = book;
    }

    @Override
    public void showItems(List<CatalogItemInfo> phrases, int maxPageCount) {
        // The new list and a new adapter replace the previous ones. Listening mode is passed as
        // the adapter flag, and updatePlayingChapter then restores the highlight and scroll.
        this.chapters = phrases;
        adapter = new CatalogAdapter(getContext(), phrases, this, displayType == 2);
        listView.setAdapter(adapter);
        updatePlayingChapter();
    }

    /**
     * 高亮显示指定的目录项
     */
    private void highlightItem(EPubCatalogItem epubCatalogItem) {
        if (adapter != null) {
            adapter.setCurrentItem(epubCatalogItem);
        }
    }

    /**
     * Redraws the rows without new data, for example after the adapter's current item changes
     * elsewhere.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(String message) {
        showLoadingErrorView(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only once a list has been shown and while the presenter is attached; the first
        // load comes from onViewCreated.
        if (adapter != null && ListUtils.isNotEmpty(adapter.getItems()) && presenter != null) {
            presenter.loadCatalog(book);
        }
    }

    /**
     * 点击目录项：解析出章节位置后，听书模式开始听书，否则开始阅读。
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCatalogItemClick(CatalogItemInfo selectedItem) {
        Logging.d("EPubCatalogFragment", "点击了：" + selectedItem.catalogItem.text);
        EPubCatalogItem catalogItem = selectedItem.catalogItem;
        // Entries without an href have no position to open, so they are only logged.
        if (!StringUtils.isBlank(catalogItem.href)) {
            // Parsing runs on the io scheduler and the result is handled on the main thread, where
            // the activity is started.
            epubBook.parseCatalogContent(catalogItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EPubDTO<IntPair>>() {
                        @Override
                        public void accept(EPubDTO<IntPair> pairEPubDTO) throws Exception {
                            if (pairEPubDTO.success()) {
                                // data.first is a zero-based spine index, and the activity gets a
                                // one-based chapter index; for example, spine 4 becomes chapter 5.
                                // The reading branch of updatePlayingChapter subtracts 1 when it
                                // reads saved progress.
                                int chapterIndex = pairEPubDTO.data.first + 1;
                                int chapterOffset = pairEPubDTO.data.second;
                                Logging.d("EPubCatalogFragment", "点击item的 spanIndex = " + pairEPubDTO.data.first);
                                if (displayType == 2) {
                                    startListening(chapterIndex, chapterOffset);
                                } else {
                                    startReading(chapterIndex, chapterOffset);
                                }
                            } else {
                                showToast("解析目录失败");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showToast("解析目录失败");
                        }
                    });
        } else {
            Logging.d("EPubCatalogFragment", "该目录项没有超链接，不能点击");
        }
    }

    /**
     * 开始听书
     */
    public void startListening(int chapterIndex, int chapterOffset) {
        Logging.d("EPubCatalogFragment", "听书：chapterIndex: " + chapterIndex + ", chapterOffset: " + chapterOffset);
        // Writes the chosen one-based chapter and offset into the book's progress before
        // launching, so the book passed to the activity already carries the new position.
        IBookProgress progress = book.getProgress();
        progress.setLastReadChapterIndex(chapterIndex);
        progress.setLastReadChapterOffset(chapterOffset);
        book.setProgress(progress);
        // The "from_book_audio_catalog" tag and the fragment's log bundle go along with the
        // launch.
        BookReadListenActivity.listenBook(getContext(), book, chapterIndex, chapterOffset, "from_book_audio_catalog", getLogBundle());
    }

    /**
     * 开始阅读
     */
    public void startReading(int chapterIndex, int chapterOffset) {
        Bundle bundle = getLogBundle();
        // Reading passes the position as arguments only and leaves the book's stored progress
        // unchanged.
        BookReadListenActivity.readBookFromTextCatalog(getContext(), book, chapterIndex, chapterOffset, bundle);
    }

    /**
     * 听书模式下，若播放器正在播放这本书，高亮正在播放的目录项。
     */
    public void syncWithPlayer(Intent data) {
        // Acts only in listening mode and once an adapter exists. It takes the entry straight from
        // the play item, without offset mapping or scrolling.
        if (adapter != null && displayType == 2) {
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                PlayItem playItem = player.getPlayItem();
                if (playItem instanceof BaseEPubTextPlayItem) {
                    BaseEPubTextPlayItem playing = (BaseEPubTextPlayItem) playItem;
                    IBook playingBook = playing.getBook();
                    // Highlights only when the playing book's id matches this book's;
                    // TextUtils.equals also accepts two null ids.
                    if ((playingBook != null) && TextUtils.equals(playingBook.getBookId(), book.getBookId())) {
                        EPubCatalogItem epubCatalogItem = playing.getCurrentCatalogItem();
                        adapter.setCurrentItem(epubCatalogItem);
                    }
                }
            }
        }
    }

    /**
     * 更新正在播放的章节项的高亮显示。
     * 更新正在阅读的章节项的高亮显示。
     */
    public void updatePlayingChapter() {
        // listView is null until onViewCreated has run.
        if (listView == null) {
            // 还没有初始化
            Logging.d("EPubCatalogFragment", "onPlayingChapterSwitch: 界面还没有准备好");
            return;
        }

        Logging.d("EPubCatalogFragment", "onPlayingChapterSwitch");

        // Listening mode: each case where the player is not playing an EPub text item clears the
        // highlight.
        if (displayType == 2) {
            PlayerService player = HMApp.getPlayer();
            if (player == null) {
                highlightItem(null);
                return;
            }

            PlayItem playItem = player.getPlayItem();
            if (playItem == null) {
                highlightItem(null);
                return;
            }

            if (!(playItem instanceof BaseEPubTextPlayItem)) {
                highlightItem(null);
                return;
            }

            BaseEPubTextPlayItem playing = (BaseEPubTextPlayItem) playItem;
            IBook playingBook = playing.getBook();
            // A play item without a book, or one from another book, also scrolls the list back to
            // the top.
            if (playingBook == null) {
                highlightItem(null);
                listView.setSelection(0);
                return;
            }

            String bookId = book.getBookId();
            String playingBookId = playingBook.getBookId();
            if (!TextUtils.equals(bookId, playingBookId)) {
                //当前播放的不是这本书
                highlightItem(null);
                listView.setSelection(0);
                return;
            }

            int spanIndex = playing.getSpineIndex();
            int offset = playing.getCurrentOffset();
            // Returns without changing the highlight until onBookReady has supplied the parsed
            // book.
            if (epubBook == null) {
                return;
            }
            // Maps the player's spine index and offset to a catalog entry; the result may be null
            // and is still passed to highlightItem.
            EPubCatalogItem playingItem = epubBook.offset2CatalogItem(spanIndex, offset);
            if (playingItem == null) {
                Logging.d("EPubCatalogFragment", "NULL spineIndex = " + spanIndex);
                Logging.d("EPubCatalogFragment", "playingItem is null");
            } else {
                Logging.d("EPubCatalogFragment", "NOT  NULL spineIndex = " + spanIndex);
                Logging.d("EPubCatalogFragment", "playingItem is not null");
            }

            this.highlightItem(playingItem);

            if (ListUtils.isEmpty(chapters)) {
                listView.setSelection(0);
            } else {
                // Scrolls to the first row whose href matches the entry, or to row 0 when nothing
                // matches or the entry is null.
                int targetPosition = 0;
                for (int i = 0; i < chapters.size(); i++) {
                    CatalogItemInfo info = chapters.get(i);
                    boolean found = playingItem != null && playingItem.hrefEquals(info.catalogItem);
                    if (found) {
                        targetPosition = i;
                        break;
                    }
                }
                listView.setSelection(targetPosition);
            }
        } else if (displayType == 1) {
            //从书架获取这本书的阅读进度
            BookShelfModules.getInstance().loadBookDetail(book).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<IBook>>() {
                @Override
                public void accept(DTO<IBook> iBookDTO) throws Exception {
                    onBookLoaded(iBookDTO);
                }

                public void onBookLoaded(DTO<IBook> iBookDTO) throws Exception {
                    IBook shelfBook = iBookDTO.data;
                    // For example, a stored chapter 1 becomes spine index 0, which
                    // offset2CatalogItem uses together with the saved offset.
                    int chapter = shelfBook.getProgress().getLastReadChapterIndex() - 1;  //获得的chapter 是从1开始算的，所以减1。
                    int offset = shelfBook.getProgress().getLastReadChapterOffset();
                    EPubCatalogItem readItem = epubBook.offset2CatalogItem(chapter, offset);
                    highlightItem(readItem);
                    if (adapter != null) {
                        //滚动当前到正在阅读的位置
                        if (ListUtils.isEmpty(chapters)) {
                            listView.setSelection(0);
                        } else {
                            // The same first-match scan as the listening branch, with row 0 as the
                            // default.
                            int targetPosition = 0;
                            for (int i = 0; i < chapters.size(); i++) {
                                CatalogItemInfo info = chapters.get(i);
                                boolean found = readItem != null && readItem.hrefEquals(info.catalogItem);
                                if (found) {
                                    targetPosition = i;
                                    break;
                                }
                            }
                            listView.setSelection(targetPosition);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onBookLoadError(throwable);
                }

                public void onBookLoadError(Throwable throwable) throws Exception {
                    // On a failed load, the highlight is cleared and the list goes back to the
                    // top.
                    if (adapter != null) {
                        adapter.setCurrentItem(null);
                        listView.setSelection(0);
                    }
                }
            });

        }
    }
}
