/*
 * Lists local book files found by a scan, lets the user select and import them to the bookshelf,
 * or opens one file straight in the reader. onViewCreated binds the views, then
 * ShelfBookListPresenter loads items and reports back through onBooksLoaded, onEditStart,
 * onEditEnd and onDeleteDone; the list adapter is built on the first non-empty load and reused
 * after that. importSelectedBooks builds LocalBook objects on Schedulers.io, fills in their
 * progress on the main thread and passes them to BookShelfAddPresenter, whose ShelfCallback closes
 * the loading dialog. The host activity must be LocalBookActivity, because several methods cast
 * getActivity() to it.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookProgress;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.book.report.ImportStat;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.shelf.callback.LocalBookCallback;
import com.alnedex.hmreader.app.biz.shelf.callback.ShelfCallback;
import com.alnedex.hmreader.app.biz.shelf.callback.SortListener;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.presenter.BookShelfAddPresenter;
import com.alnedex.hmreader.app.biz.shelf.presenter.ShelfBookListPresenter;
import com.alnedex.hmreader.common.util.EpubParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 类描述：本地书扫描Fragment
 */
public class LocalBookScanFragment extends HMBaseFragment implements SortListener,
        LocalBookCallback, LocalBookScanAdapter.ScanItemListener {

    /**
     * Looked up in bindViews and null until onViewCreated; presenter callbacks that touch them
     * rely on the views being bound first.
     */
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private RelativeLayout loadingLayout;
    private ListView listView;
    /**
     * Stays null until the first non-empty load, which is why each public method checks it;
     * getSelectedCount and getBookCount then return 0.
     */
    private LocalBookScanAdapter adapter;
    /**
     * Read from the arguments and replaced by loadByType; the same value filters the load and
     * becomes the adapter's sort mode.
     */
    private int classifyType;
    /**
     * Set in initPresenter and nulled in onDestroy, after which loadByType and refresh do nothing.
     */
    private ShelfBookListPresenter presenter;
    private boolean useDkType = false;
    /**
     * Receives the batch built by importSelectedBooks; its callbacks close the dialog opened for
     * the import.
     */
    private BookShelfAddPresenter importPresenter;

    /**
     * The bundle keys must match the ones initPresenter reads back: "classifyType" and
     * "is.use.dk.type".
     */
    public static LocalBookScanFragment newInstance(int classifyType, boolean useDkType) {
        LocalBookScanFragment fragment = new LocalBookScanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("classifyType", classifyType);
        bundle.putBoolean("is.use.dk.type", useDkType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_book_scan, null);
    }

    /**
     * Returns before storing the type when there is no presenter, so classifyType changes only
     * when a load actually starts; results arrive in onBooksLoaded.
     */
    public void loadByType(int classifyType) {
        if (presenter == null) {
            return;
        }
        this.classifyType = classifyType;
        presenter.loadBooks(getContext(), classifyType, useDkType);
    }

    /**
     * The data-set notification is needed so the visible rows redraw without their selection
     * marks.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selection is cleared before reloading, so the reloaded list starts with nothing selected;
     * the current classifyType and useDkType are reused.
     */
    public void refresh() {
        clearSelection();
        if (presenter != null) {
            presenter.loadBooks(getContext(), classifyType, useDkType);
        }
    }

    public int getSelectedCount() {
        return adapter != null ? adapter.getSelectedCount() : 0;
    }

    /**
     * Flags the selected items as on the shelf in memory and redraws the rows; unlike
     * importSelectedBooks, it builds no LocalBook and does not call importPresenter.
     */
    public void importSelected() {
        if (adapter != null) {
            showLoadingDialog("正在导入...", false);
            HashSet<LocalBookItem> items = adapter.getSelectedItems();
            for (LocalBookItem item : items) {
                item.isOnBookShelf = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void initImportPresenter() {
        importPresenter = new BookShelfAddPresenter();
        importPresenter.attachView(new ShelfCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onEdit() {
                hideLoadingDialog();
            }

            // The count is formatted into import_book_tips; for example, 3 shows the tips text
            // with 3 in it.
            @Override
            public void onSelectionChanged(Integer integer) {
                hideLoadingDialog();
                HMToast.show(getContext(), getString(R.string.import_book_tips, integer));
            }

            // The failure path only closes the dialog and logs; the user sees no toast.
            @Override
            public void onDelete() {
                hideLoadingDialog();
                Logging.e("LocalBookImport", "onImportLocalBookFail: 导入失败");
            }
        });
    }

    /**
     * Runs in two stages: on an io thread it marks the selected items and builds one LocalBook per
     * item, with EPUB covers; on the main thread it stamps progress on each book and hands the
     * list to importPresenter.
     */
    public void importSelectedBooks() {
        Observable.create(new ObservableOnSubscribe<DTO<List<LocalBook>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<LocalBook>>> emitter) throws Exception {
                List<LocalBook> localBooks = new ArrayList<>();
                if (adapter != null) {
                    HashSet<LocalBookItem> items = adapter.getSelectedItems();
                    for (LocalBookItem item : items) {
                        item.isOnBookShelf = true;
                        String bookId = null;
                        // Only items with fileType 4 (EPUB) get their cover from EpubParser; every
                        // other item is imported with a null cover.
                        if (item.fileType == LocalBook.TYPE_EPUB) {
                            bookId = EpubParser.extractCover(item.filePath);
                        }
                        localBooks.add(new LocalBook(item.getFilePath(), bookId));
                    }
                    // The import is reported once per batch, with the count as a string; for
                    // example, three selected items give "3".
                    ImportStat.reportBooksImported(String.valueOf(localBooks.size()), ImportStat.importFromManual, localBooks);
                }
                // The list is emitted even when the adapter is null, and it is empty in that case.
                RxUtils.onNextAndComplete(emitter, new DTO<List<LocalBook>>().setData(localBooks));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<LocalBook>>>() {
                    @Override
                    public void accept(DTO<List<LocalBook>> listDTO) throws Exception {
                        if (listDTO.success()) {
                            List<LocalBook> localBooks = listDTO.data;
                            for (LocalBook book : localBooks) {
                                // An existing progress is kept; a new one gets the book's id and
                                // the read type. Either way, its last read time is set to the
                                // server time.
                                BookProgress progress = (BookProgress) book.getProgress();
                                if (progress == null) {
                                    progress = new BookProgress();
                                    progress.bookId = book.bookId;
                                    progress.setReadType(Book.BOOK_READ_TYPE_READ);
                                }
                                progress.setLastReadTime(DateTimeUtil.getServerTime());
                                book.setProgress(progress);
                            }
                            // presenter is released in onDestroy
                            if (presenter != null) {
                                // The shelf add runs only while the list presenter is still set,
                                // so after onDestroy the batch is dropped.
                                importPresenter.addToShelf(localBooks);
                                if (adapter != null) {
                                    // The selection is reset only after the books have been handed
                                    // over.
                                    adapter.resetSelection();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logging.e("LocalBookImport", "出问题了");
                    }
                });
    }

    /**
     * Views are bound before initPresenter because the presenter's callbacks (onBooksLoaded,
     * onEditStart) use them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initPresenter();
        initImportPresenter();
    }

    /**
     * getArguments() is used without a null check, so the fragment must be created through
     * newInstance.
     */
    private void initPresenter() {
        Bundle args = getArguments();
        classifyType = args.getInt("classifyType");
        useDkType = args.getBoolean("is.use.dk.type");
        presenter = new ShelfBookListPresenter();
        presenter.attachView(this);
        presenter.loadBooks(getContext(), classifyType, useDkType);
    }

    public void bindViews(View v) {
        emptyView = v.findViewById(R.id.empty);
        emptyImage = (ImageView) v.findViewById(R.id.empty_image);
        emptyText = (TextView) v.findViewById(R.id.empty_text);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.loading_layout);
        listView = (ListView) v.findViewById(R.id.record_list);
    }

    /**
     * While loading, a spinner replaces the list and the activity's select-all and add-to-shelf
     * controls are turned off.
     */
    @Override
    public void onEditStart() {
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        LocalBookActivity activity = (LocalBookActivity) getActivity();
        activity.setSelectAllLayoutStatus(false);
        activity.setAddToShelfStatus(false);
    }

    @Override
    public void onEditEnd() {
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses onEditEnd to leave the loading state, then shows the empty view when there is no
     * adapter or it holds zero rows.
     */
    public void updateEmptyState() {
        onEditEnd();
        if ((LocalBookActivity) getActivity() != null) {
            ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
        }
        if (adapter == null || adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.empty_local_book);
            emptyText.setText(R.string.empty_local_book_scan);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBooksLoaded(List<LocalBookItem> localBooks) {
        // An empty or null result clears the previous rows and shows the empty view.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (!ListUtils.isEmpty(localBooks)) {
            // On the first non-empty load the adapter is created with this fragment as both its
            // sort listener and its item listener; later loads reuse it and swap the items.
            if (adapter == null) {
                adapter = new LocalBookScanAdapter(getContext(), localBooks, this,
                        this);
                // The sort mode is set from classifyType on both paths, so a type change made
                // through loadByType also changes the ordering.
                adapter.setSortMode(classifyType);
                listView.setAdapter(adapter);
            } else {
                adapter.setSortMode(classifyType);
                adapter.setItems(localBooks);
            }
            afterListLoaded();
        } else {
            if (adapter != null) {
                adapter.setItems(new ArrayList<LocalBookItem>());
            }
            updateEmptyState();
        }
    }

    @Override
    public void onDeleteDone() {
        updateEmptyState();
    }

    /**
     * Hides the empty view and lets the activity recompute its select-all and add-to-shelf state
     * from the new rows.
     */
    private void afterListLoaded() {
        emptyView.setVisibility(View.GONE);
        if ((LocalBookActivity) getActivity() != null) {
            ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
        }
    }

    /**
     * The sort value is passed to the activity's setAddToShelf unchanged.
     */
    @Override
    public void onSortChanged(int sortBy) {
        ((LocalBookActivity) getActivity()).setAddToShelf(sortBy);
    }

    /**
     * Opening one file: the posted runnable builds a LocalBook with its file type, adds it to the
     * shelf module, reports a one-book import and starts the reader. After posting, the row is
     * marked as on the shelf and the activity state is refreshed.
     */
    @Override
    public void onScanLayoutClick(final LocalBookItem item) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                String filePath = item.getFilePath();
                Logging.d("LocalBookScanFragment", "用户点击了：" + filePath);
                String bookId = null;
                if (item.fileType == LocalBook.TYPE_EPUB) {
                    // Opening takes the cover as importing does, again only for fileType 4.
                    bookId = EpubParser.extractCover(item.filePath);
                }
                LocalBook localBook = new LocalBook(filePath, bookId);
                // The file type is set only on this path; importSelectedBooks does not set it.
                localBook.setType(item.fileType);
                // The add is subscribed with no handlers, and the reader is started without
                // waiting for it to finish.
                BookShelfModules.getInstance().addLocalBook(localBook).subscribe();
                List<LocalBook> localBooks = new ArrayList<>();
                localBooks.add(localBook);
                ImportStat.reportBooksImported(String.valueOf(localBooks.size()), ImportStat.importFromManual, localBooks);
                BookReadListenActivity.readBookFromLocalSdcard(getContext(), localBook, null);
            }
        });
        if (adapter != null) {
            adapter.markAsOnShelf(item);
        }
        ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
    }

    /**
     * Counts only the rows the adapter treats as selectable, not every row.
     */
    public int getBookCount() {
        return adapter != null ? adapter.getSelectableCount() : 0;
    }

    /**
     * Detaching and nulling the list presenter turns later loads and the guarded shelf add in
     * importSelectedBooks into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }
}
