/*
 * Shows a book's table of contents with a header of cover, name and author, and turns a tapped
 * entry into a chapter position passed to a PageSelectListener. newInstance stores a display type
 * in the arguments: 1 for the reader's catalog, 2 for the audio catalog. onViewCreated reads the
 * book, builds the header, picks a local or online presenter by book type, and starts loading. The
 * presenter reports back through showLoading, setProgress, onBookReady, showItems and showError.
 * Each showItems refills the list and calls updatePlayingChapter, which highlights and scrolls to
 * the current entry. In audio mode that entry comes from the player; in reader mode it comes from
 * the shelf's saved progress.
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
import android.widget.TextView;

import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.lab.bean.IntPair;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.BaseCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.LocalCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.OnlineCatalogPresenter;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.purchase.BookCoverFactory;
import com.alnedex.hmreader.app.biz.book.reading.service.BaseEPubTextPlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 目录
 */

public class BookCatalogFragment extends CatalogFragmentBase implements BaseCatalogPresenter.ParseView, CatalogAdapter.OnCatalogItemClickListener {
    private ListView listView;
    private BaseCatalogPresenter presenter;
    private StreamEPubBook epubBook;
    /**
     * showItems clears and refills this same list rather than replacing it. The list is handed to
     * the adapter only when the adapter is created, and later refreshes rely on
     * notifyDataSetChanged.
     */
    private List<CatalogItemInfo> chapters = new ArrayList<>();
    private CatalogAdapter adapter;
    /**
     * Set only in newInstance and never put into the arguments, so it stays null when the system
     * recreates the fragment. listenFrom and readFrom check for null, so taps then do nothing.
     */
    private CatalogPageFragment.PageSelectListener callback;
    private IBook book;
    /**
     * Taken from the "display.type" argument; 1 or 2 as written by newInstance. It decides the
     * adapter's audio flag, where a tap is routed, and where updatePlayingChapter gets the current
     * entry.
     */
    private int displayType;



    /**
     * openInReader true (the reader's catalog) stores display.type 1, false (the audio catalog)
     * stores 2. The listener is kept in a field, not in the arguments.
     */
    public static BookCatalogFragment newInstance(Intent intent, boolean openInReader, CatalogPageFragment.PageSelectListener listener) {
        BookCatalogFragment fragment = new BookCatalogFragment();
        // Starts from the caller's intent extras, so the "book" entry read in onViewCreated comes
        // from that intent.
        Bundle args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        if (openInReader) {
            args.putInt("display.type", 1);
        } else {
            args.putInt("display.type", 2);
        }
        fragment.setArguments(args);
        fragment.callback = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_catalog2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Read before initPresenter and loadCatalog, both of which use it.
        this.book = (IBook) args.getSerializable("book");
        this.displayType = args.getInt("display.type");
        listView = (ListView) view.findViewById(android.R.id.list);
        // Forwards row taps to onCatalogItemClick. Taps made before an adapter exists, or on a
        // position whose item is null, are dropped.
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

        ViewGroup bookInfoLayout = (ViewGroup) view.findViewById(R.id.layout_book_info);
        ViewGroup coverLayout = (ViewGroup) view.findViewById(R.id.cover_layout);
        TextView bookName = (TextView) view.findViewById(R.id.book_name);
        TextView bookAuthor = (TextView) view.findViewById(R.id.author);
        // Without a book the header keeps whatever the layout holds, and the presenter is still
        // set up below.
        if (book != null) {
            View cover = BookCoverFactory.createCover(getContext(), book);
            if (cover != null) {
                coverLayout.addView(cover);
            }
            bookName.setText(book.getName());
            bookAuthor.setText(book.getAuthor());
            // Only books of type 3 get a clickable header that opens the detail page.
            if (book.getType() == 3) {
                bookInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Uses the host activity's log bundle when it has one, otherwise an empty
                        // bundle.
                        if (getActivity() instanceof HMBaseActivity) {
                            bundle = ((HMBaseActivity) getActivity()).getLogBundle();
                        }
                        BookDetailActivity.start(getContext(), book.getBookId(), bundle);
                    }
                });
            }
        }

        // The presenter must be attached before loadCatalog so that its callbacks reach this
        // fragment.
        initPresenter();
        this.presenter.loadCatalog(book);

        // Applied after the cover view has been added, so that view is already in the tree when
        // the skin runs.
        SkinManager.getInstance().applySkin(view, true);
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
        // Detaches so the presenter stops calling back into a destroyed view. Setting it to null
        // makes loadCatalog skip later reloads.
        if (this.presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void showLoading() {
        // The loading view appears only while no chapters are shown, so a reload from onResume
        // does not hide a list that is already filled.
        if (ListUtils.isEmpty(chapters)) {
            super.showLoadingView();
        }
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
        // Needed for parsing a tapped entry and for mapping a position back to an entry. Until it
        // arrives, the audio branch of updatePlayingChapter returns early.
        this.epubBook = book;
    }

    @Override
    public void showItems(List<CatalogItemInfo> phrases, int maxPageCount) {
        chapters.clear();
        chapters.addAll(phrases);
        // The first call creates the adapter, with audio mode when displayType is 2; later calls
        // only notify it of the refilled list.
        if (adapter == null) {
            adapter = new CatalogAdapter(getContext(), chapters, this, displayType == 2);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Re-applies the highlight and scroll after each refresh, because the current entry may
        // have changed.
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

    @Override
    public void showError(String message) {
        showLoadingErrorView(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delegates to loadCatalog, which reloads only if a list is already shown.
        this.loadCatalog();
    }

    /**
     * 点击目录项：解析出章节位置后，通知页面选择回调。
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCatalogItemClick(CatalogItemInfo selectedItem) {
        Logging.d("EPubCatalogFragment", "点击了：" + selectedItem.catalogItem.text);
        EPubCatalogItem catalogItem = selectedItem.catalogItem;
        // Entries without an href have no position to jump to, so they are only logged.
        if (!StringUtils.isBlank(catalogItem.href)) {
            // Parsing runs on the io scheduler and the result is handled on the main thread, where
            // the view is touched.
            epubBook.parseCatalogContent(catalogItem)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EPubDTO<IntPair>>() {
                        @Override
                        public void accept(EPubDTO<IntPair> pairEPubDTO) throws Exception {
                            if (pairEPubDTO.success()) {
                                // data.first is a zero-based spine index, and the listener gets a
                                // one-based chapter index; for example, spine 0 becomes chapter 1,
                                // offset unchanged. The reader branch of updatePlayingChapter
                                // subtracts 1 again.
                                int chapterIndex = pairEPubDTO.data.first + 1;
                                int chapterOffset = pairEPubDTO.data.second;
                                Logging.d("EPubCatalogFragment", "点击item的 spanIndex = " + pairEPubDTO.data.first);
                                // Both branches end in the same onPageSelected call; listenFrom
                                // also logs the position.
                                if (displayType == 2) {
                                    listenFrom(chapterIndex, chapterOffset);
                                } else {
                                    readFrom(chapterIndex, chapterOffset);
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
    public void listenFrom(int chapterIndex, int chapterOffset) {
        Logging.d("EPubCatalogFragment", "听书：chapterIndex: " + chapterIndex + ", chapterOffset: " + chapterOffset);
        if (this.callback != null) {
            callback.onPageSelected(chapterIndex, chapterOffset);
        }
    }

    /**
     * 开始阅读
     */
    public void readFrom(int chapterIndex, int chapterOffset) {
        if (this.callback != null) {
            callback.onPageSelected(chapterIndex, chapterOffset);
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

        // Audio mode: each case where the player is not playing an EPub text item clears the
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
            // TextUtils.equals treats two null ids as equal and a null against a non-null id as
            // different.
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
            BookShelfModules.getInstance().loadBookDetail(this.book).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<IBook>>() {
                @Override
                public void accept(DTO<IBook> iBookDTO) throws Exception {
                    onBookLoaded(iBookDTO);
                }

                public void onBookLoaded(DTO<IBook> iBookDTO) throws Exception {
                    IBook shelfBook = iBookDTO.data;
                    // For example, a stored chapter 3 becomes spine index 2, which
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
                            // The same first-match scan as the audio branch, with row 0 as the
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

    @Override
    public void loadCatalog() {
        // Reloads only after the first load has filled the adapter and while the presenter is
        // attached, so the call from onResume does nothing before the initial load finishes.
        if (this.adapter != null && this.presenter != null && !ListUtils.isEmpty(adapter.getItems())) {
            presenter.loadCatalog(this.book);
        }
    }


}
