/*
 * Lists storage folders and local TXT and EPUB books, lets the user tick books and imports them
 * into the bookshelf. After the views are bound, initPaths picks the volume roots and
 * initPresenter starts the first scan. The presenter answers through the LocalBookDirCallback
 * methods, and each folder tap or navigateUp rescans with currentDir, where null marks the top
 * level. Selection lives in LocalBookDirAdapter and reaches the hosting LocalBookActivity through
 * onSortChanged. Importing builds LocalBook objects on an IO thread, attaches reading progress on
 * the main thread and hands the books to the presenter to save.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.alnedex.hmreader.app.biz.shelf.callback.LocalBookDirCallback;
import com.alnedex.hmreader.app.biz.shelf.callback.SortListener;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;
import com.alnedex.hmreader.app.biz.shelf.presenter.LocalBookScanPresenter;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.EpubParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LocalBookDirFragment extends HMBaseFragment implements
        AdapterView.OnItemClickListener, SortListener, LocalBookDirCallback {

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private RelativeLayout loadingLayout;

    private ListView listView;
    private LocalBookDirAdapter adapter;
    private LocalBookScanPresenter presenter;

    /**
     * navigateUp treats both rootPath and secondaryPath as top boundaries and returns to the null
     * level from either of them.
     */
    private String rootPath;
    private String secondaryPath;
    /**
     * Passed to every scan. initPaths never leaves it null, and when FileManager reports no
     * volumes it holds the primary external storage path alone.
     */
    private String[] storagePaths;

    /**
     * The folder being listed, or null at the top level, where the back button is hidden.
     */
    public File currentDir;
    private TextView filePathText;
    private TextView backToUpButton;
    /**
     * The same list object is kept across scans and refilled in place, because the adapter holds a
     * reference to it.
     */
    private List<LocalBookDirItem> dirItems;

    public static LocalBookDirFragment newInstance() {
        LocalBookDirFragment fragment = new LocalBookDirFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_book_dir, null);
    }

    /**
     * bindViews must run first, because initPaths fills storagePaths and initPresenter needs both
     * those paths and backToUpButton.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initPresenter();
    }

    /**
     * Clearing through the adapter also reports a count of 0 to the activity. Before the first
     * non-empty load there is no adapter, so nothing happens.
     */
    public void refreshSelection() {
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
     * The selection is dropped before rescanning, so no ticked item outlives the listing it came
     * from.
     */
    public void reloadDirectory() {
        refreshSelection();
        if (presenter != null) {
            presenter.scanLocalBooks(currentDir, storagePaths);
        }
    }

    /**
     * Only flags the selected items as shelved in memory and toasts their number. The selection
     * set is left as it is and nothing is saved here.
     */
    public void addSelectedToShelf() {
        if (adapter != null) {
            HashSet<LocalBookDirItem> items = adapter.getSelectedItems();
            for (LocalBookDirItem item : items) {
                item.isOnBookShelf = true;
            }
            HMToast.show(getContext(),
                    getString(R.string.import_book_tips, items.size()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works in two stages. On an IO thread, each selected item is flagged shelved and turned into
     * a LocalBook, EPUB covers are extracted from the file, and the count goes to ImportStat. Then
     * on the main thread, each book's progress is stamped with the server time and the presenter
     * saves the list.
     */
    public void importSelectedBooks() {
        Observable.create(new ObservableOnSubscribe<DTO<List<LocalBook>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<LocalBook>>> emitter) throws Exception {
                List<LocalBook> localBooks = new ArrayList<>();
                // With no adapter the emitted list is empty, so the main-thread stage saves
                // nothing.
                if (adapter != null) {
                    Iterator<LocalBookDirItem> iterator = adapter.getSelectedItems().iterator();
                    while (iterator.hasNext()) {
                        LocalBookDirItem item = iterator.next();
                        item.isOnBookShelf = true;
                        String epubCoverUrl = null;
                        if (item.fileType == LocalBook.TYPE_EPUB) {
                            epubCoverUrl = EpubParser.extractCover(item.filePath);
                        }
                        localBooks.add(new LocalBook(item.getFilePath(), epubCoverUrl));
                    }
                    //统计扫描导入数量
                    int count = localBooks.size();
                    ImportStat.reportBooksImported(String.valueOf(count), ImportStat.importFromManual, localBooks);
                }
                RxUtils.onNextAndComplete(emitter, new DTO<List<LocalBook>>().setData(localBooks));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The raw Consumer type is why the result is cast back to the DTO type here.
                handleResult((DTO<List<LocalBook>>) o);
            }

            public void handleResult(DTO<List<LocalBook>> res) throws Exception {
                if (res.success()) {
                    List<LocalBook> data = res.data;
                    for (LocalBook localBook : data) {
                        BookProgress progress = (BookProgress) localBook.getProgress();
                        // A book without stored progress gets a new one tied to its bookId with
                        // the plain reading type. Existing progress is kept, and only its
                        // last-read time changes.
                        if (progress == null) {
                            progress = new BookProgress();
                            progress.bookId = localBook.bookId;
                            progress.setReadType(Book.BOOK_READ_TYPE_READ);
                        }
                        progress.setLastReadTime(DateTimeUtil.getServerTime());
                        localBook.setProgress(progress);
                    }
                    // onDestroy nulls the presenter, so this check covers a fragment destroyed
                    // while the IO stage ran. The selection is then emptied without a redraw.
                    if (presenter != null) {
                        presenter.saveLocalBooks(data);
                        if (adapter != null) {
                            adapter.resetSelection();
                        }
                    }
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            // Failures are only logged, so the selection and the shelved flags set in the IO stage
            // stay as they are.
            public void handleError(Throwable error) throws Exception {
                Logging.e("appdev", "出问题了");
            }
        });
    }

    /**
     * On a fresh fragment currentDir is null, so the first scan lists the top level.
     */
    private void initPresenter() {
        presenter = new LocalBookScanPresenter();
        presenter.attachView(this);
        presenter.scanLocalBooks(currentDir, storagePaths);
        backToUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });
        refreshPathText();
    }

    /**
     * From rootPath or secondaryPath it jumps to the null top level instead of the folder's real
     * parent, and elsewhere it moves to the parent. For example, with rootPath A and currentDir
     * A/books/novels, successive calls list A/books, then A, then the top level.
     */
    public void navigateUp() {
        if (currentDir == null) {
            currentDir = null;
        } else if (currentDir.getAbsolutePath().equals(secondaryPath)
                || currentDir.getAbsolutePath().equals(rootPath)) {
            currentDir = null;
        } else {
            currentDir = currentDir.getParentFile();
        }
        // The presenter is used without a null check, so this must not run after onDestroy.
        presenter.scanLocalBooks(currentDir, storagePaths);
        refreshPathText();
    }

    public void bindViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        emptyText = (TextView) view.findViewById(R.id.empty_text);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        listView = (ListView) view.findViewById(R.id.record_list);
        filePathText = (TextView) view.findViewById(R.id.file_path);
        backToUpButton = (TextView) view.findViewById(R.id.back_to_up_level);
        backToUpButton.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        initPaths();
    }

    /**
     * When volumes are found, the first one or two become rootPath and secondaryPath. Any further
     * volumes reach the scanner only through storagePaths.
     */
    private void initPaths() {
        storagePaths = FileManager.getVolumePaths(getContext());
        if (storagePaths == null) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            storagePaths = new String[1];
            storagePaths[0] = rootPath;
        } else {
            int length = storagePaths.length;
            currentDir = null;
            if (length == 1) {
                rootPath = storagePaths[0];
            } else if (length > 1) {
                rootPath = storagePaths[0];
                secondaryPath = storagePaths[1];
            }
            filePathText.setText(getActivity().getString(R.string.file_path2));
        }
    }

    /**
     * Called after each change of currentDir. It drops the old folder's selection, then either
     * shows the back button and full path, or hides the button and shows the top-level label when
     * currentDir is null.
     */
    public void refreshPathText() {
        if (adapter != null) {
            adapter.resetSelection();
            refreshSelection();
        }
        if (currentDir == null) {
            backToUpButton.setVisibility(View.GONE);
            filePathText.setText(getActivity().getString(R.string.file_path2));
        } else {
            backToUpButton.setVisibility(View.VISIBLE);
            filePathText.setText(getActivity().getString(R.string.file_path, currentDir.getAbsolutePath()));
        }
    }

    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Type 0 rows are entered as folders: currentDir moves there, the path text updates and a
     * rescan follows. Any other row is treated as a book. It is added to the shelf and opened in
     * the reader through Dispatch, the row is marked shelved, and the activity's select-all and
     * add-to-shelf state is refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final LocalBookDirItem dirItem = adapter.getItemAt(position);
        if (dirItem.getFileType() == 0) {
            currentDir = new File(dirItem.getFilePath());
            refreshPathText();
            presenter.scanLocalBooks(currentDir, storagePaths);
        } else {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    List<LocalBook> localBooks = new ArrayList<>();
                    String coverUrl = null;
                    if (dirItem.fileType == LocalBook.TYPE_EPUB) {
                        coverUrl = EpubParser.extractCover(dirItem.filePath);
                    }
                    localBooks.add(new LocalBook());
                    //统计扫描导入数量
                    int count = localBooks.size();
                    ImportStat.reportBooksImported(String.valueOf(count), ImportStat.importFromScan, localBooks);

                    LocalBook book = new LocalBook(dirItem.getFilePath(), coverUrl);
                    BookShelfModules.getInstance()
                            .addLocalBook(book)
                            .subscribe();
                    BookReadListenActivity.readBookFromLocalSdcard(getContext(),
                            book, null);
                }
            });
            if (adapter != null) {
                adapter.markAsOnShelf(dirItem);
            }
            ((LocalBookActivity) getActivity()).setSelectAllAndAddShelfState();
        }
    }

    /**
     * Shows the loading overlay and passes false to the activity's select-all status while the
     * presenter works. onEditEnd hides the overlay again.
     */
    @Override
    public void onEditStart() {
        loadingLayout.setVisibility(View.VISIBLE);
        LocalBookActivity localBookActivity = (LocalBookActivity) getActivity();
        localBookActivity.setSelectAllLayoutStatus(false);
        localBookActivity.setSelectAllLayoutStatus(false);
    }

    @Override
    public void onEditEnd() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Ends loading and swaps the list for the empty-scan placeholder.
     */
    @Override
    public void onDeleteDone() {
        onEditEnd();
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.empty_local_book);
        emptyText.setText(R.string.empty_local_book_scan);
        listView.setVisibility(View.GONE);
        LocalBookActivity localBookActivity = (LocalBookActivity) getActivity();
        localBookActivity.setSelectAllLayoutStatus(false);
        localBookActivity.setSelectAllLayoutStatus(false);
    }

    /**
     * A null or empty result returns early, so the previous listing stays on screen. Otherwise the
     * first list is adopted or later ones are copied into it, the adapter is created once, and the
     * view scrolls to the top.
     */
    @Override
    public void onDirsLoaded(List<LocalBookDirItem> dirItems) {
        if (ListUtils.isEmpty(dirItems)) {
            return;
        }
        if (this.dirItems == null) {
            this.dirItems = dirItems;
        } else {
            this.dirItems.clear();
            this.dirItems.addAll(dirItems);
        }
        if (!ListUtils.isEmpty(this.dirItems)) {
            if (adapter == null) {
                adapter = new LocalBookDirAdapter(getContext(), this.dirItems, this);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            listView.setSelection(0);
            showList();
        }
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        LocalBookActivity parent = (LocalBookActivity) getActivity();
        if (parent != null) {
            parent.setSelectAllAndAddShelfState();
        }
    }

    /**
     * Receives each new selected count from the adapter and forwards it to the activity's
     * add-to-shelf control.
     */
    @Override
    public void onSortChanged(int size) {
        ((LocalBookActivity) getActivity()).setAddToShelf(size);
    }

    public int getSelectedCount() {
        return adapter != null ? adapter.getSelectedCount() : 0;
    }

    /**
     * Both counts are 0 until the first non-empty load creates the adapter.
     */
    public int getSelectableCount() {
        return adapter != null ? adapter.getSelectableCount() : 0;
    }

    /**
     * Detaching and nulling the presenter is what the presenter checks in reloadDirectory and the
     * import callback rely on.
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
