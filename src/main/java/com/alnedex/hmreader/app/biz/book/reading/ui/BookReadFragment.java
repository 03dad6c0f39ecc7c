/*
 * Sets up the reading page from the fragment arguments. BookViewController draws the pages, and
 * the read model that fills them is chosen by book type: BookLoader for types 3 and 4,
 * TextReadModel for the rest. The model reports back through BookViewCallback, and ReadMenuView
 * reports taps through MenuListener. Most handlers either reload the current page or pass the
 * request to the model. The bookmark receiver is registered in onViewCreated; onDestroyView
 * unregisters it and releases the model. Switching to listening hands the current chapter index
 * and offset to BookReadListenActivity.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.catalog.ui.TextCatalogAndBookmarkActivity_;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.BookViewController;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.ChapterDownloader;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.FirstReadGuide;
import com.alnedex.hmreader.app.biz.book.reading.ui.guide.ShelfOnOrderListener;
import com.alnedex.hmreader.app.biz.book.reading.ui.purchase.BuyPanelFactory;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bookview.c.BookViewThemeImpl;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookLoader;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookReadModel;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookViewBase;
import com.alnedex.hmreader.app.biz.converter.bookview.loader.BookViewCallback;
import com.alnedex.hmreader.app.biz.shelf.repository.book.WebBookRepository;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.pay.callback.ChapterOrderCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase2.EpubPurchaseFlow;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import java.util.List;

/**
 * 看书页：BookView 一页一页地显示书的正文，点一下页面出阅读菜单（目录、书签、设置、听书）。
 */
public class BookReadFragment extends HMBaseFragment implements BookViewCallback, ReadMenuView.MenuListener {

    /**
     * Moves a reading model through its chapters; chapter indexes are those that progress and
     * bookmarks keep.
     */
    public interface Navigator {
        /**
         * Takes a chapter position as the menu counts it, unlike jumpToChapterIndex.
         */
        void jumpTo(int chapterPos, int offset);

        void jumpToChapterIndex(int chapterIndex, int offset);

        void relayout();

        List<String> chapterNames();

        int getChapterIndex();

        /**
         * The position that pairs with jumpTo; getChapterIndex pairs with jumpToChapterIndex.
         */
        int getChapterPosition();

        int getCurrentOffset();
    }

    private IBook book;
    private BookViewController readView;
    private BookViewBase readModel;
    private ReadMenuView menuView;
    /**
     * While set, back closes the search instead of leaving the page.
     */
    private boolean searchResultMode;
    /**
     * Kept from the last onPageShown for error reports.
     */
    private String chapterName;

    /**
     * The more dialog's bookmark item asks to add or delete the bookmark of the page shown, which
     * the menu's bookmark button toggles.
     */
    private final BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The test is true only when the request differs from the page's state: ADD on an
            // unmarked page, or DELETE on a marked one. So onMenuBookmark toggles toward the
            // request, and a request that matches the current state does nothing.
            if (readModel instanceof TextReadModel && "com.alnedex.hmread.ADD_BOOKMARK".equals(intent.getAction())
                    != ((TextReadModel) readModel).isPageBookmarked()) {
                onMenuBookmark();
            }
        }
    };

    public static BookReadFragment newInstance(IBook book, int chapterIndex, int offset, WebChapterSet chapterSet, String url, Bundle logBundle) {
        // The log bundle is copied so that the keys added here do not change the caller's bundle.
        // The keys are the activity's extra names.
        Bundle args = logBundle == null ? new Bundle() : new Bundle(logBundle);
        args.putSerializable(BookReadListenActivity.EXTRA_BOOK, book);
        args.putInt(BookReadListenActivity.EXTRA_CHAPTER_INDEX, chapterIndex);
        args.putInt(BookReadListenActivity.EXTRA_CHAPTER_OFFSET, offset);
        args.putSerializable(BookReadListenActivity.EXTRA_CHAPTER_SET, chapterSet);
        args.putString(BookReadListenActivity.EXTRA_URL, url);
        BookReadFragment fragment = new BookReadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_read, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        book = (IBook) args.getSerializable(BookReadListenActivity.EXTRA_BOOK);
        readView = new BookViewController(this, view);
        readView.setTheme(new BookViewThemeImpl(getContext()));
        readView.setFlipMode(ReadSettings.getEffectiveFlipMode());
        readView.setPopupMenuListener(this::toggleMenu);
        // -1 when no chapter was given, with offset 0 at its start.
        int chapterIndex = args.getInt(BookReadListenActivity.EXTRA_CHAPTER_INDEX, -1);
        int offset = args.getInt(BookReadListenActivity.EXTRA_CHAPTER_OFFSET, 0);
        // EPUB books (online 3, local 4) are cut by the EPUB engine; the rest are text.
        if (book.getType() == 3 || book.getType() == 4) {
            readModel = new BookLoader(this, book, readView, chapterIndex, offset);
        } else {
            readModel = new TextReadModel(this, book, readView, chapterIndex, offset,
                    (WebChapterSet) args.getSerializable(BookReadListenActivity.EXTRA_CHAPTER_SET),
                    args.getString(BookReadListenActivity.EXTRA_URL));
        }
        // The callback is set and the view is initialised before prepare, so the model has
        // somewhere to report to once it starts loading.
        readModel.setViewCallback(this);
        readModel.initView();
        menuView = (ReadMenuView) view.findViewById(R.id.read_menu);
        menuView.setMenuListener(this);
        applyBrightness();
        readModel.prepare();
        // One receiver handles both actions and tells them apart by action.
        IntentFilter bookmarkFilter = new IntentFilter("com.alnedex.hmread.ADD_BOOKMARK");
        bookmarkFilter.addAction("com.alnedex.hmread.DELETE_BOOKMARK");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bookmarkReceiver, bookmarkFilter);
        new FirstReadGuide().showGuide(this, (ViewGroup) view);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps a late broadcast from reaching a released model.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bookmarkReceiver);
        if (readModel != null) {
            readModel.release();
        }
        super.onDestroyView();
    }

    /**
     * Null until onViewCreated has run.
     */
    public BookReadModel getReadModel() {
        return readModel;
    }

    void jumpToChapter(int chapterIndex, int offset) {
        if (readModel != null) {
            readModel.jumpToChapterIndex(chapterIndex, offset);
        }
    }

    /**
     * Search results give the chapter index (as progress and bookmarks keep it) and the offset inside it.
     */
    public void jumpToPosition(int chapterIndex, int offset) {
        if (readModel != null) {
            readModel.jumpToChapterIndex(chapterIndex, offset);
        }
    }

    public void setSearchResultMode(boolean searchResultMode) {
        this.searchResultMode = searchResultMode;
    }

    boolean onBackPressed() {
        // An open menu takes back first, then search mode. false lets the activity handle back
        // itself.
        if (menuView != null && menuView.isShowing()) {
            menuView.hide();
            return true;
        }
        if (searchResultMode && readModel != null) {
            readModel.onSearchClosed();
            return true;
        }
        return false;
    }

    public void onPageShown(int chapterPos, int chapterCount, String chapterName) {
        this.chapterName = chapterName;
        // menuView is checked because the model may report a page before the menu is looked up.
        if (menuView != null) {
            menuView.setChapters(readModel.chapterNames(), chapterCount, chapterPos, chapterName);
        }
    }

    public void toggleMenu() {
        if (menuView.isShowing()) {
            menuView.hide();
        } else {
            menuView.show();
        }
    }

    public void startListening() {
        // Only a BookReadListenActivity host can switch; any other host ignores the request.
        if (getActivity() instanceof BookReadListenActivity) {
            ((BookReadListenActivity) getActivity()).switchMode(BookReadListenActivity.MODE_LISTEN,
                    readModel.getChapterIndex(), readModel.getCurrentOffset());
        }
    }

    private void applyBrightness() {
        if (getActivity() == null) {
            return;
        }
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands the window back to the system setting; otherwise the
        // stored brightness overrides it.
        params.screenBrightness = ReadSettings.isUseSystemBrightness()
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : ReadSettings.getBrightness();
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    public void onChapterChanged(ICatalogItem preItem, int preItemIndex, ICatalogItem curItem, int curItemIndex, boolean userAction) {
        readView.reloadCurrentPage();
    }

    @Override
    public void onChapterSelected(ICatalogItem preItem, ICatalogItem selectedItem) {
        readView.reloadCurrentPage();
    }

    @Override
    public void onRefresh() {
        readView.reloadCurrentPage();
    }

    @Override
    public void onContentDoubleTap() {
        toggleMenu();
    }

    @Override
    public void onChargeRequired(BookReadModel readModel, IChapter chapter, EpubChargeInfo epubChargeInfo, int streamRightDay, ChapterOrderCallback callback) {
        // The casts expect an HMBaseActivity host, a Book and a TextChapter; any other type throws
        // ClassCastException here.
        BuyPanelFactory.purchase((HMBaseActivity) getActivity(), (Book) book, (TextChapter) chapter, epubChargeInfo,
                new ShelfOnOrderListener(book, callback), getLogBundle());
    }

    @Override
    public void onMenuBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onMenuCatalog() {
        TextCatalogAndBookmarkActivity_.start(getContext(), book, getLogBundle());
    }

    @Override
    public void onMenuBookmark() {
        // Only text models keep bookmarks, so the button does nothing on EPUB pages. The menu
        // state and the redrawn page show the change before the toast.
        if (readModel instanceof TextReadModel) {
            boolean added = ((TextReadModel) readModel).toggleBookmark();
            onBookmarkChanged(added);
            readView.reloadCurrentPage();
            showToast(added ? R.string.read_bookmark_added : R.string.read_bookmark_removed);
        }
    }

    void onBookmarkChanged(boolean bookmarked) {
        if (menuView != null) {
            menuView.setBookmarked(bookmarked);
        }
    }

    @Override
    public void onMenuListen() {
        menuView.hide();
        startListening();
    }

    @Override
    public void onMenuMore() {
        readModel.showSearchDialog(this);
    }

    @Override
    public void onMenuDownload() {
        // A type 1 book with a loaded catalog downloads chapters, and a type 3 Book starts the
        // EPUB purchase flow. Every other case does nothing.
        if (readModel instanceof TextReadModel && book.getType() == 1 && ((TextReadModel) readModel).getCatalog() != null) {
            ChapterDownloader.downloadChapter(this, (TextReadModel) readModel, book, readView, ((TextReadModel) readModel).getCatalog());
        } else if (book.getType() == 3 && book instanceof Book) {
            new EpubPurchaseFlow((HMBaseActivity) getActivity(), (Book) book, "加载出错", "5", null).start();
        }
    }

    @Override
    public void onMenuChapterStep(int step) {
        // step is added to the position, so -1 goes to the previous chapter and +1 to the next,
        // each at offset 0. No bounds are checked here.
        readModel.jumpTo(readModel.getChapterPosition() + step, 0);
    }

    @Override
    public void onMenuChapterSelected(int chapterPos) {
        readModel.jumpTo(chapterPos, 0);
    }

    /**
     * Font size, theme and flip mode are kept by ReadSettings; the page is laid out and drawn again.
     */
    @Override
    public void onMenuSettingsChanged() {
        // Theme, flip mode and brightness are applied before relayout so that the new layout uses
        // them.
        readView.setTheme(new BookViewThemeImpl(getContext()));
        readView.setFlipMode(ReadSettings.getEffectiveFlipMode());
        applyBrightness();
        readModel.relayout();
    }

    @Override
    public void onMenuChangeFont() {
        // The picker is given the menu's height.
        FontPickerFragment.newInstance(new FontPickerFragment.OnFontSelectedListener() {
            @Override
            public void onFontSelected(String absoluteFilePath, Font font) {
                ReadSettings.applyFont(absoluteFilePath, font);
                onMenuSettingsChanged();
            }
        }, menuView.getHeight()).show(getFragmentManager(), "font");
    }

    @Override
    public void onMenuVip() {
        ModuleRegistry.getUserModule().openVIP((HMThemeBaseActivity) getActivity(), null, getPagePath(), getLogBundle());
    }

    /**
     * A web book is reported by its page url; any other by its id and the catalog item's chapter id
     * (an EPUB, which has no chapter object, by its chapter number).
     */
    @Override
    public void onMenuSubmitError() {
        if (book.getType() == 5) {
            ErrorCorrectionActivity.webErrorForReaderMode(getContext(), chapterName, readModel.getCurrentOffset(),
                    book.getProgress().getUrl(), WebBookRepository.getInstance().isOnShelf(book.getBookId()) ? 1 : 0);
            return;
        }
        IChapter chapter = readModel.getCurrentChapter();
        // With no chapter object, the chapter index is sent as text: index 7 becomes "7".
        ErrorCorrectionActivity.readBookError(getContext(), book.getBookId(), String.valueOf(chapter == null
                ? readModel.getChapterIndex() : chapter.getChapterInfo().getChapterId()), chapterName, readModel.getCurrentOffset());
    }
}
