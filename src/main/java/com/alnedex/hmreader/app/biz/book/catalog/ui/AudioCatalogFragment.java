/*
 * Shows the chapter list of an audio book under a header with its cover, name and author, and
 * marks the chapter the player is on. A CatalogPresenter, built on first use, loads the catalog
 * for the book taken from the arguments. It calls back into an anonymous CatalogView, which copies
 * the items into the shared list, builds or refreshes the adapter, scrolls to the start position
 * and puts the chapter count in the title. The presenter callback answers per-row questions by
 * asking the global player. The adapter is refreshed on resume and on play-state changes. Tapping
 * a row passes its parsed chapter index to the page listener.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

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

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ReloadListener;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.catalog2.model.CatalogItemSelection;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogFragmentBase;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogPageFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.presenter.CatalogPresenter;
import com.alnedex.hmreader.app.biz.book.detail.ui.BookDetailActivity;
import com.alnedex.hmreader.app.biz.book.purchase.BookCoverFactory;
import com.alnedex.hmreader.app.biz.book.reading.catalog.ChapterChecker;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;

import java.util.ArrayList;
import java.util.List;

public class AudioCatalogFragment extends CatalogFragmentBase implements AdapterView.OnItemClickListener, AudioCatalogActivity.PlayStateListener {

    private CatalogPresenter presenter;
    private IBook book;

    private ListView listView;
    AudioCatalogAdapter adapter;

    /**
     * Owned by this fragment and handed to the adapter as its backing list, so setItems refills it
     * in place rather than replacing it.
     */
    private List<CatalogItemSelection> items = new ArrayList<>();

    /**
     * Answers per-row questions for the presenter and the adapter; every answer is read live from
     * the global player, so results change as playback changes.
     */
    private CatalogPresenter.CatalogCallback presenterCallback = new CatalogPresenter.CatalogCallback() {

        @Override
        public int getItemPosition(CatalogItemSelection item) {
            // Defaults to 1 for any row; only a match on play status, play type, book id and
            // chapter index turns it to 4. The book field must already be set, since its id is
            // compared.
            int flipStatus = 1;
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                int playStatus = player.getPlayState();
                int playType = player.getPlayingType();
                // status 4 marks the chapter of this book that is playing right now
                if (playStatus == 4 && playType == 2) {
                    IChapter playingAudio = player.getPlayingChapter();
                    if (playingAudio != null) {
                        IBook currentBook = player.getCurrentBook();
                        if (currentBook != null && TextUtils.equals(currentBook.getBookId(), book.getBookId())) {
                            String audioChapterIndices = item.catalogItem.getChapterIndex();
                            String playingAudioChapterIndices = playingAudio.getChapterInfo().getChapterIndex();
                            // Chapter indices are compared as strings, so the values must match
                            // exactly, character for character.
                            if (audioChapterIndices.equals(playingAudioChapterIndices)) {
                                flipStatus = 4;
                            }
                        }
                    }
                }
            }
            return flipStatus;
        }

        @Override
        public boolean isItemLocked(CatalogItemSelection item) {
            // Compares the chapter ids of the player's current chapter and the row, without
            // checking which book the player holds or its play state; no player, no chapter, a
            // null row or a row without a catalog item gives false.
            boolean isLocked = false;
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                IChapter playingChapter = player.getPlayingChapter();
                if (playingChapter != null && item != null && item.catalogItem != null) {
                    isLocked = playingChapter.getChapterInfo().getChapterId() == item.catalogItem.getChapterId();
                }
            }
            return isLocked;
        }

        @Override
        public int locateChapter(IBook book, List<CatalogItemSelection> items) {
            // Takes the first row whose status is 4; for rows A, B, C with B playing, this returns
            // 1.
            int size = ListUtils.size(items);
            int startPosition = -1;
            for (int i = 0; i < size; i++) {
                int status = getItemPosition(items.get(i));
                if (status == 4) {
                    startPosition = i;
                    break;
                }
            }
            // Without a playing row, falls back to the last read chapter index of the book
            // returned by the shelf's addBook; if that is null the result stays -1, which
            // showCatalog treats as no scroll.
            if (startPosition == -1) {
                IBook shelfBook = BookShelfModules.getInstance().addBook(book);
                if (shelfBook != null) {
                    startPosition = shelfBook.getProgress().getLastReadChapterIndex();
                }
            }
            return startPosition;
        }
    };

    /**
     * Uses the intent's extras as the arguments, so they must hold the book under "book". The
     * listener is kept only in a field, so a fragment the system recreates from its arguments has
     * none, and row taps then skip the callback.
     */
    public static AudioCatalogFragment newInstance(Intent data, CatalogPageFragment.PageSelectListener listener) {
        Bundle bundle = data.getExtras();
        AudioCatalogFragment fragment = new AudioCatalogFragment();
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here because the header setup and the first load in onViewCreated both need it;
        // getArguments must not be null.
        book = (IBook) getArguments().getSerializable("book");
        return inflater.inflate(R.layout.fragment_book_audio_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        final ViewGroup thisView = view.findViewById(R.id.layout_book_info);
        final ViewGroup coverLayout = view.findViewById(R.id.cover_layout);
        TextView nameView = view.findViewById(R.id.book_name);
        TextView authorView = view.findViewById(R.id.author);

        if (book != null) {
            View coverView = BookCoverFactory.createCover(getContext(), book);
            if (coverView != null) {
                coverLayout.addView(coverView);
            }

            nameView.setText(book.getName());
            authorView.setText(book.getAuthor());

            // Only books of type 1 make the header open the detail page; other types leave the
            // header without a click listener.
            if (book.getType() == 1) {
                thisView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Passes the host's log bundle to the detail page when the host is an
                        // HMBaseActivity, and an empty bundle otherwise.
                        if (getActivity() instanceof HMBaseActivity) {
                            bundle = ((HMBaseActivity) getActivity()).getLogBundle();
                        }
                        BookDetailActivity.start(getContext(), book.getBookId(), bundle);
                    }
                });
            }
        }
        // First load; the reload listener below repeats the same call with the same book.
        getPresenter().loadCatalog(book);

        setOnClickReloadListener(new ReloadListener() {
            @Override
            public void onClickReload() {
                getPresenter().loadCatalog(book);
            }
        });
        SkinManager.getInstance().applySkin(view, true);
    }

    /**
     * Builds the presenter on first use and attaches its view; later calls return the same one
     * until onDestroy clears it.
     */
    private CatalogPresenter getPresenter() {
        if (presenter != null) {
            return presenter;
        }
        presenter = new CatalogPresenter(presenterCallback);
        presenter.attachView(new CatalogPresenter.CatalogView() {
            @Override
            public void showLoading() {
                // Shows the full loading view only while no items are shown, so a reload keeps an
                // existing list on screen.
                if (ListUtils.isEmpty(items)) {
                    showLoadingView();
                }
            }

            @Override
            public void hideLoading() {
                hideLoadingView();
            }

            @Override
            public void showCatalog(List<CatalogItemSelection> items, int startPosition,
                                    CatalogPresenter.CatalogCallback callback, ChapterChecker chapterChecker) {
                setItems(items, callback, chapterChecker);
                // A negative start position, such as the -1 from locateChapter, leaves the scroll
                // where it is.
                if (startPosition >= 0) {
                    listView.setSelection(startPosition);
                }
            }

            @Override
            public void showError(String msg) {
                showLoadingErrorView(msg);
            }
        });
        return presenter;
    }

    private void setItems(List<CatalogItemSelection> items,
                          CatalogPresenter.CatalogCallback callback,
                          ChapterChecker chapterChecker) {
        // Refills the list the adapter already holds, so after the first call a notify is enough.
        this.items.clear();
        this.items.addAll(items);
        if (adapter == null) {
            adapter = new AudioCatalogAdapter(getContext(), this.items, book, callback, chapterChecker);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The title counts the incoming items: 120 chapters formats book_audio_catalog with 120.
        // The cast requires the host to be an HMBaseActivity.
        int size = ListUtils.size(items);
        String catalog = getString(R.string.book_audio_catalog, size);
        ((HMBaseActivity)getActivity()).setTitle(catalog);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching and nulling lets a later getPresenter build a fresh presenter instead of
        // reusing a detached one.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows when the fragment comes back to the foreground, so they reflect the
        // player's current state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    private CatalogPageFragment.PageSelectListener listener;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CatalogItemSelection item = adapter.getItem(position);

        // A non-numeric chapter index becomes -1; the listener always receives offset 0.
        int index = NumberUtils.parseInt(item.catalogItem.getChapterIndex(), -1);
        if (listener != null) {
            listener.onPageSelected(index, 0);
        }

        // Reports a listening stat only when the tapped row is the book's last read chapter; a
        // last read index of 3 matches a row whose index is "3".
        if (String.valueOf(book.getProgress().getLastReadChapterIndex()).equals(item.catalogItem.getChapterIndex())) {
            BookListenStatApi.onPlayingChapterChanged(
                    getPagePath(), book, getLogBundle(), -1, item.catalogItem.getChapterId());
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadCatalog() {
        getPresenter().loadCatalog(book);
    }
}
