/*
 * Browses storage directories for audio files to import, showing one directory's listing at a
 * time. bindViews runs first and also reads the storage volume paths. LocalBackAudioDirPresenter
 * is then attached and asked to load currentDir, and it reports back through onScanStart,
 * onScanFinish, onScanFailed and showImportList. While currentDir is null the top-level text
 * file_path2 shows with no up button. Tapping a folder row goes down into it and the up button
 * climbs back; each move reloads through the presenter and updates the path text. Row actions go
 * to a BackAudioItemActionHandler created with the first results and cleared in onDestroy.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioItemActionHandler;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioPresenter;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.LocalBackAudioDirPresenter;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportDirView;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportLocalAudioView;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.util.List;

public class ImportLocalBackAudioFragment extends HMBaseFragment implements AdapterView.OnItemClickListener,

        ImportLocalAudioView {

    private LocalBackAudioDirPresenter scanPresenter;
    private BackAudioPresenter mainPresenter;

    /**
     * Directory now listed, or null at the top level; it is public and is also returned by
     * getCurrentDir.
     */
    public File currentDir;
    private ListView listView;
    private ImportLocalBackAudioAdapter adapter;
    private List<ImportLocalBackAudioItem> items;
    private TextView filePathView, backToUpButton;
    private RelativeLayout loadingLayout;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private ImportDirView scanCallback;
    private String[] storagePaths;

    /**
     * First and second storage volume roots; going up from either one returns to the top level.
     */
    private String rootPath, secondaryPath;

    public static ImportLocalBackAudioFragment newInstance() {
        ImportLocalBackAudioFragment fragment = new ImportLocalBackAudioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_back_audio_dir, null);
    }

    @Override
    public void onViewCreated(View view,
                              @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first: it fills storagePaths and the roots that the scan presenter
        // uses, and it finds backToUpButton, which initScanPresenter then wires.
        bindViews(view);
        initScanPresenter();
        initMainPresenter();
    }

    private void initMainPresenter() {
        mainPresenter = new BackAudioPresenter();
        mainPresenter.attachView(new Object() {
        });
    }

    private void initScanPresenter() {
        scanPresenter = new LocalBackAudioDirPresenter();
        scanPresenter.attachView(this);
        // The first load uses currentDir as loadStoragePaths left it, which is null when volume
        // paths were found.
        scanPresenter.loadAudioItems(getContext(), currentDir, storagePaths);
        backToUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUpDirectory();
            }
        });
        updatePathText();
    }

    public void goUpDirectory() {
        // Example: with rootPath "/storage/emulated/0", going up from that directory gives null
        // and the top-level listing, while going up from "/storage/emulated/0/Music" gives the
        // root itself. secondaryPath likewise goes to the top level instead of to its parent.
        if (currentDir == null || currentDir.getAbsolutePath().equals(secondaryPath) || currentDir.getAbsolutePath().equals(rootPath)) {
            currentDir = null;
        } else {
            currentDir = currentDir.getParentFile();
        }
        scanPresenter.loadAudioItems(getContext(), currentDir, storagePaths);
        updatePathText();
    }

    public void bindViews(View importView) {
        emptyView = importView.findViewById(R.id.empty);
        emptyImage = (ImageView) importView.findViewById(R.id.empty_image);
        emptyText = (TextView) importView.findViewById(R.id.empty_text);
        loadingLayout = (RelativeLayout) importView.findViewById(R.id.loading_layout);
        listView = (ListView) importView.findViewById(R.id.record_list);
        filePathView = (TextView) importView.findViewById(R.id.file_path);
        backToUpButton = (TextView) importView.findViewById(R.id.back_to_up_level);
        // Stays hidden until a folder is opened; updatePathText shows it whenever currentDir is
        // non-null.
        backToUpButton.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
        loadStoragePaths();
    }

    private void loadStoragePaths() {
        storagePaths = FileManager.getVolumePaths(getContext());
        // When FileManager returns null, the external storage directory becomes the only root, and
        // currentDir and the path text are left for initScanPresenter and updatePathText to
        // handle.
        if (storagePaths == null) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            storagePaths = new String[]{rootPath};
        } else {
            currentDir = null;
            // With more than two volumes, only the first two count as roots for going up; an empty
            // array leaves both roots null.
            if (storagePaths.length == 1) {
                rootPath = storagePaths[0];
            } else if (storagePaths.length > 1) {
                rootPath = storagePaths[0];
                secondaryPath = storagePaths[1];
            }
            filePathView.setText(getActivity().getString(R.string.file_path2));
        }
    }

    public void updatePathText() {
        if (currentDir == null) {
            backToUpButton.setVisibility(View.GONE);
            filePathView.setText(getActivity().getString(R.string.file_path2));
        } else {
            backToUpButton.setVisibility(View.VISIBLE);
            filePathView.setText(getActivity().getString(R.string.file_path,
                    currentDir.getAbsolutePath()));
        }
    }

    public File getCurrentDir() {
        return currentDir;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        // Only folder rows respond. The path text is updated before the load, so it already shows
        // the new directory while the scan runs.
        ImportLocalBackAudioItem audioItem = adapter.getAudioItem(position);
        // file type 0 is a folder: open it
        if (audioItem.fileType == 0) {
            currentDir = new File(audioItem.filePath);
            updatePathText();
            scanPresenter.loadAudioItems(getContext(), currentDir, storagePaths);
        }
    }

    @Override
    public void onScanStart() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScanFinish() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onScanFailed() {
        onScanFinish();
        emptyView.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.empty_local_book);
        emptyText.setText(R.string.empty_local_book_scan);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void showImportList(List<ImportLocalBackAudioItem> items) {
        // Results that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        // An empty result returns before touching the list, so the previous directory's rows stay
        // on screen.
        if (ListUtils.isEmpty(items)) {
            return;
        }

        // The first non-empty list is kept by reference and given to the adapter. Later results
        // are copied into that same list, so the adapter sees them after notifyDataSetChanged.
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
        if (ListUtils.isEmpty(this.items)) {
            return;
        }

        // The handler is built once. The activity is passed as PreListenListener only if it
        // implements that interface; otherwise null is passed.
        if (scanCallback == null) {
            FragmentActivity activity = getActivity();
            BackAudioItemActionHandler.PreListenListener listener =
                    activity instanceof BackAudioItemActionHandler.PreListenListener ?
                            (BackAudioItemActionHandler.PreListenListener) activity : null;
            scanCallback = new BackAudioItemActionHandler(this, listView, listener);
        }

        if (adapter == null) {
            adapter = new ImportLocalBackAudioAdapter(getContext(), this.items, scanCallback);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Each new listing scrolls back to the top.
        listView.setSelection(0);
        showListView();
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // The activity is cast to LocalBackAudioActivity, so this fragment must be hosted there;
        // this lets the activity refresh its select-all and add-to-shelf state.
        LocalBackAudioActivity localBackAudioActivity = (LocalBackAudioActivity) getActivity();
        if (localBackAudioActivity != null) {
            localBackAudioActivity.setSelectAllAndAddShelfState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each presenter is detached and its field cleared, and then the row handler is cleared.
        if (scanPresenter != null) {
            scanPresenter.detachView();
            scanPresenter = null;
        }
        if (mainPresenter != null) {
            mainPresenter.detachView();
            mainPresenter = null;
        }
        releaseScanCallback();
    }

    /**
     * The handler is cleared but kept, so a later showImportList reuses the same instance.
     */
    public void releaseScanCallback() {
        if (scanCallback != null) {
            scanCallback.clear();
        }
    }
}
