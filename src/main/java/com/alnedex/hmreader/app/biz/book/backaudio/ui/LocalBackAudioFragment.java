/*
 * Lists the background audio files already imported for one book and lets the user pick one to
 * play, delete one, or open the import page. The book comes from the fragment arguments. After the
 * views are bound, LocalBackAudioPresenter loads the list and calls back showBackAudios, which
 * rebuilds the adapter from BackAudioPreference and the PlayerService state. Choosing a row saves
 * the book's background audio settings, posts a CountEvent and hands the file to the player.
 * CountEvent and RestartEvent messages on the BOOK bus, registered in onViewCreated and
 * unregistered in onDestroy, clear the checked row.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.LocalBackAudio;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.LocalBackAudioPresenter;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.event.CountEvent;
import com.alnedex.hmreader.app.event.RestartEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalBackAudioFragment extends BackAudioBaseFragment implements AdapterView.OnItemClickListener {

    private LocalBackAudioPresenter scanPresenter;
    private ListView backAudioList;
    private View importLayout;
    private TextView importButton;
    private View importButton2;
    private TextView editButton;
    private IBook book;
    private LocalBackAudioAdapter adapter;
    /**
     * Index passed to the presenter on each load; showBackAudios replaces it with the index it
     * receives for a non-empty list.
     */
    private int selectedIndex = 0;

    public static LocalBackAudioFragment newInstance(IBook book) {
        Bundle bundle = new Bundle();
        // onViewCreated reads the book back under the same key.
        bundle.putSerializable("book.info", book);
        LocalBackAudioFragment fragment = new LocalBackAudioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_back_audio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            book = (IBook) data.getSerializable("book.info");
        }
        bindViews(view);
        initPresenter();
        // The book must already be set here, because buildAdapter reads its id when results
        // arrive.
        scanPresenter.loadLocalBackAudios(selectedIndex);
        EventBusManager.register(this, EventType.BOOK);
    }

    private void initPresenter() {
        scanPresenter = new LocalBackAudioPresenter();
        scanPresenter.attachView(new LocalBackAudioPresenter.LocalBackAudioView() {
            @Override
            public void showBackAudios(List<LocalBackAudioItem> items, int index) {
                // The old adapter is dropped on every result, so an empty result leaves adapter
                // null. The edit button and delete results then do nothing until a non-empty list
                // arrives.
                adapter = null;
                if (ListUtils.isEmpty(items)) {
                    importLayout.setVisibility(View.VISIBLE);
                    backAudioList.setVisibility(View.GONE);
                } else {
                    importLayout.setVisibility(View.GONE);
                    backAudioList.setVisibility(View.VISIBLE);
                    buildAdapter(items);
                    selectedIndex = index;
                    backAudioList.setAdapter(adapter);

                }
            }

            @Override
            public void showError() {
                // Only logs the "no new data" message.
                Logging.d("LocalBackAudioFragment", "没有新数据");
            }

            @Override
            public void hideLoading() {
                // Reuses showBackAudios with no items to show the import prompt, then shows a
                // toast saying that loading the local background audio failed.
                showBackAudios(null, -1);
                showToast("加载本地背景音失败");
            }

            @Override
            public void onDeleteResult(LocalBackAudio backAudio, int position, boolean success) {
                // A delete result is ignored while no adapter exists.
                if (adapter != null) {
                    if (success) {
                        // After a successful delete, the deleted item leaves the list.
                        adapter.removeItem(backAudio);
                        // When the last item is removed, edit mode is turned off and the import
                        // prompt replaces the list.
                        if (adapter.getSize() <= 0) {
                            adapter.setEditMode(false);
                            importLayout.setVisibility(View.VISIBLE);
                            backAudioList.setVisibility(View.GONE);
                        }
                    } else {
                        showToast("删除失败");
                    }
                }
            }
        });
    }

    private void buildAdapter(List<LocalBackAudioItem> items) {
        // Selection is rebuilt from the book's stored preferences: the saved item id, a type where
        // 1 means background audio is on, and the close-status flag.
        String usedBackAudioId = BackAudioPreference.getInstance().getLocalUri(book.getBookId());
        boolean backAudioOpen = BackAudioPreference.getInstance().getType(book.getBookId()) == 1;
        boolean backAudioStatus2Clicked = BackAudioPreference.getInstance().isCloseStatus(book.getBookId());
        PlayerService playerService = HMApp.getPlayer();
        List<LocalBackAudio> backAudios = new ArrayList<>();
        String playingBackAudioUrl = playerService != null && playerService.getBackAudio() != null ?
                playerService.getBackAudioUrl() : "";
        for (LocalBackAudioItem item : items) {
            LocalBackAudio backAudio = new LocalBackAudio();
            backAudio.backAudio = item;
            String url = item.getPlayUrl();
            boolean isPlaying = StringUtils.isNotBlank(url) && url.equals(playingBackAudioUrl);
            boolean isSelected = item.id.equals(usedBackAudioId) && !backAudioStatus2Clicked;
            // A row is checked when the type is 1, its id matches the saved id and the close
            // status is not set. For example, with type 1, saved id "a" and close status false,
            // only the item with id "a" is checked.
            if (backAudioOpen && isSelected) {
                backAudio.isChecked = true;
            } else if (backAudioOpen && isSelected && isPlaying) {
                backAudio.isChecked = true;
            }
            backAudios.add(backAudio);
        }
        adapter = new LocalBackAudioAdapter(getContext(), backAudios);
        adapter.setListener(new LocalBackAudioAdapter.OnLocalBackAudioListener() {
            @Override
            public void onDeleteClick(int position, LocalBackAudio item) {
                // Deleting is refused for the item saved as this book's background audio, and a
                // toast says it is in use; a blank saved id protects no item.
                if (scanPresenter != null && item != null && item.backAudio != null) {
                    String selectedBackAudioId = "";
                    if (book != null) {
                        selectedBackAudioId = BackAudioPreference.getInstance().getLocalUri(book.getBookId());
                    }
                    boolean currentSelected = StringUtils.isNotBlank(selectedBackAudioId) && item.backAudio.id.equals
                            (selectedBackAudioId);
                    if (!currentSelected) {
                        // A stat event is logged, then the delete is requested; its result comes
                        // back later through onDeleteResult.
                        BookListenStatApi.onEventBgmName48(item.backAudio.audioName);
                        scanPresenter.deleteBackAudio(item, position);
                    } else {
                        showToast("该背景音正在使用");
                    }
                }
            }

            @Override
            public void onImportClick() {
                openImportPage();
            }
        });
    }

    private void bindViews(View view) {
        backAudioList = (ListView) view.findViewById(R.id.list_local_back_audio);
        backAudioList.setOnItemClickListener(this);
        importLayout = view.findViewById(R.id.import_layout);
        importButton = (TextView) view.findViewById(R.id.import_local_back_audio_tv);
        importButton2 = view.findViewById(R.id.import_local_back_audio_tv2);
        // Both import buttons share one listener.
        View.OnClickListener onImportClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImportPage();
            }
        };
        importButton.setOnClickListener(onImportClicked);
        importButton2.setOnClickListener(onImportClicked);
        editButton = (TextView) view.findViewById(R.id.edit_local_back_audio_tv);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode toggles only when the list has items.
                if (adapter != null) {
                    if (adapter.getSize() > 0) {
                        boolean editMode = adapter.isEditMode();
                        adapter.setEditMode(!editMode);
                    }
                }
            }
        });
    }

    private void openImportPage() {
        // When the import page returns, the list reloads with the current selectedIndex so that
        // new imports appear; this happens for any resultCode.
        LocalBackAudioActivity.start((HMBaseActivity) getActivity(), new ResultHandler() {
            @Override
            public void handleResult(int resultCode, Intent data) {
                if (scanPresenter != null) {
                    scanPresenter.loadLocalBackAudios(selectedIndex);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        playItem(position);
    }

    private void playItem(int position) {
        if (adapter == null || !adapter.isEditMode()) {
            // Rows are ignored in edit mode. Position 0 is not an audio item, and other rows map
            // to position - 1 in the adapter, so a tap on row 3 selects item 2.
            if (position == 0) {
                return;
            }
            PlayerService player = HMApp.getPlayer();
            if (player != null) {
                LocalBackAudio backAudio = adapter.getBackAudio(position - 1);
                // Only files that still exist on disk are applied.
                if (backAudio != null && backAudio.backAudio != null && new File(backAudio.backAudio.getPath()).exists()) {
                    if (book != null) {
                        // Before the player changes, the book's preferences record type 1 and this
                        // item's id, which buildAdapter reads back to mark the row checked.
                        BackAudioPreference.getInstance().saveType(book.getBookId(), 1);
                        BackAudioPreference.getInstance().saveLocalUri(book.getBookId(), backAudio.backAudio.id);
                        BackAudioPreference.getInstance().saveLong(book.getBookId(), -1024L);
                    }
                    BookListenStatApi.onChangeBackAudio(backAudio.backAudio.audioName, backAudio.backAudio.id, "1");
                    // A CountEvent with count 1 is posted; this fragment's own handler acts only
                    // on count 0, so it does not clear the selection just made.
                    EventBusManager.post(EventType.BOOK, new CountEvent(1));
                    player.setBackAudio(backAudio.backAudio);
                    adapter.selectBackAudio(backAudio);
                }
            }
        }
    }

    /**
     * Clears the player's background audio and the adapter's selection; nothing happens when there
     * is no player.
     */
    public void refreshPlaybackState() {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            if (player != null) {
                player.clearBackAudio();
            }
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this, EventType.BOOK);
    }

    /**
     * Runs on the main thread, so the adapter is touched on the UI thread; count 0 clears the
     * checked row, and other counts are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChangeBackAudio(CountEvent event) {
        Logging.d("backaudio_dev", "onChangeBackAudio event" + event);
        if (event.count == 0) {
            if (adapter != null) {
                adapter.clearSelection();
            }
        }
    }

    /**
     * Any RestartEvent clears the player's background audio and the checked row through
     * refreshPlaybackState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSwitchBackAudio(RestartEvent event) {
        Logging.d("backaudio_dev", "onChangeBackAudio event" + event);
        refreshPlaybackState();
    }
}
