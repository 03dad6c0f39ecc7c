/*
 * Shows the online background-audio list for one book and keeps its check mark in step with the
 * player and the stored per-book choice. newInstance puts the starting id and the book in the
 * arguments, and onCreate reads them. onViewCreated attaches an anonymous view to the presenter
 * and starts a load; the presenter hands results to showList, and refreshList then re-checks the
 * entry that matches the stored id or the player's URL and creates or updates the adapter. A tap
 * passes network checks and then playItem, which saves the choice, switches the player and posts a
 * CountEvent; event handlers clear the marks or stop playback.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.bean.IBackAudio;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.BackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.local.BackAudioPreference;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioListPresenter;
import com.alnedex.hmreader.app.biz.book.backaudio.view.BackAudioView;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.event.CountEvent;
import com.alnedex.hmreader.app.event.RestartEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackAudioFragment extends BackAudioBaseFragment implements AdapterView.OnItemClickListener {

    private BackAudioListPresenter presenter;

    private ListView listView;

    private BackAudioAdapter adapter;

    private List<BackAudioItem> items;

    /**
     * Sent to the presenter on every load and overwritten by playItem, so a reload after a tap
     * asks for the newly chosen id.
     */
    private long selectedBaId;

    private String selectedName;

    private IBook book;

    /**
     * Row to scroll to, set by showList; -1 leaves the scroll position alone.
     */
    private int selectedPosition;

    /**
     * 列表中恢复勾选项时的回调
     */
    private SwitchListener listener;

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    /**
     * putSerializable requires IBook to be Serializable. Arguments survive fragment recreation,
     * which constructor parameters would not.
     */
    public static BackAudioFragment newInstance(long selectedBaId, IBook book) {
        Bundle args = new Bundle();
        args.putLong("key_ba_id", selectedBaId);
        args.putSerializable("book.info", book);
        BackAudioFragment fragment = new BackAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedBaId = bundle.getLong("key_ba_id");
            book = (IBook) bundle.getSerializable("book.info");
        }
        // Registered here and unregistered in onDestroy. The handlers below may therefore run
        // before the list exists, which is why they check adapter for null.
        EventBusManager.register(this, EventType.BOOK);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_back_audio, container, false);
        listView = (ListView) view.findViewById(R.id.list_back_audio);

        PlayerService player = HMApp.getPlayer();
        if (player != null && player.getCurrentBook() != null) {
            IBackAudio backAudio = player.getBackAudio();
        }

        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStateView(view, listView);
        presenter = new BackAudioListPresenter();
        presenter.attachView(new BackAudioView() {

            @Override
            public void showLoading() {
                setStateView(STATE_LOADING);
            }

            @Override
            public void hideLoading() {
                setStateView(STATE_CONTENT);
            }

            @Override
            public void showList(List<BackAudioItem> items, int position) {
                // Skips results that arrive after the fragment is no longer added, when getContext
                // would return null.
                if (isAdded()) {
                    setStateView(STATE_CONTENT);
                    BackAudioFragment.this.items = items;
                    selectedPosition = position;
                    refreshList();
                }
            }

            @Override
            public void playAudio(BackAudio backAudio) {
            }

            @Override
            public void showEmpty() {
                setStateView(STATE_ERROR);
            }
        });

        // Runs after initStateView so the presenter's loading and result callbacks have a state
        // view to switch.
        presenter.loadBackAudioList(selectedBaId);
    }

    private void refreshList() {
        // An empty or missing result shows the error state rather than an empty list.
        if (ListUtils.isEmpty(items)) {
            setStateView(STATE_ERROR);
        } else {
            //已播放的背景音需要置成勾选状态
            PlayerService player = HMApp.getPlayer();
            // Falls back to an empty string so the equals call below never receives null.
            String selectUrl = (player == null || player.getBackAudio() == null)
                    ? "" : player.getBackAudio().getPlayUrl();
            int dataType = BackAudioPreference.getInstance().getType(book.getBookId());
            //刷新列表时，根据选择类型和URL进行比对，保证列表的BackAudio跟核心层播放器一致
            boolean isOnline = dataType != 1;
            // While the book's stored status is closed, no item is re-checked.
            if(!BackAudioPreference.getInstance().isCloseStatus(book.getBookId())) {
                for (BackAudioItem backAudioItem : items) {
                    String url = backAudioItem.getBackAudio().absoluteBaUrl();
                    long id = BackAudioPreference.getInstance().getStoredLong(book.getBookId());
                    if (isOnline) {
                        // An item matches by the stored id or by the player's URL. The loop breaks
                        // at the first match, so this pass checks at most one item and calls the
                        // listener at most once.
                        if (backAudioItem.backAudio.getBaId() == id || selectUrl.equals(url)) {
                            backAudioItem.isChecked = true;
                            if(listener != null){
                                listener.onSwitched();
                            }
                            break;
                        }
                    }
                }
            }
            // The adapter is created once; later results are handed to the same instance through
            // updateItems.
            if (adapter == null) {
                adapter = new BackAudioAdapter(getContext(), items);
                listView.setAdapter(adapter);
            } else {
                adapter.updateItems(items);
            }
            if (selectedPosition != -1) {
                listView.setSelection(selectedPosition);
            }
        }
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        if (presenter != null) {
            presenter.loadBackAudioList(selectedBaId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            // Position 0 skips both network checks below. For example, offline and not downloaded
            // at position 0 still goes to playItem.
            boolean isDownloaded = adapter.getBackAudioItem(position).isDownloaded();
            if ((!IflyHelper.isConnectNetwork(getContext()) && !isDownloaded) && position != 0) {
                HMToast.show(getContext(), getString(R.string.back_audio_no_network));
            } else if (position != 0 && !isDownloaded && !mobileNetworkConfirmed && IflyHelper
                    .isMobileConnect(getContext())) {
                // Shown only on a mobile connection while the static flag is false; confirming
                // sets it true, which skips this dialog for all instances afterwards.
                new AlertDialog(getContext()).setMessage(getString(R.string.back_audio_network_tip))
                        .setLeftButton(getString(R.string.cancel)).setRightButton(getString(R
                        .string.alert_ok), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mobileNetworkConfirmed = true;
                        playItem(position);
                    }
                }).show();
            } else {
                playItem(position);
            }
        }
    }



    /**
     * Writes the per-book choice before switching the player, so a later refreshList finds this id
     * with type 0. The local URI is cleared because an online pick replaces a local one. If the
     * item has no URL, nothing is stored or played, yet the CountEvent is still posted and the row
     * is checked.
     */
    private void playItem(int position) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            BackAudioItem backAudioItem = adapter.getBackAudioItem(position);
            if (backAudioItem.getBackAudio().absoluteBaUrl() != null) {
                if (book != null) {
                    BackAudioPreference.getInstance().saveType(book.getBookId(), 0);
                    //        选取在线背景音时清空本地背景音
                    BackAudioPreference.getInstance().saveLong(book.getBookId(), backAudioItem.backAudio.baId);
                    BackAudioPreference.getInstance().saveLocalUri(book.getBookId(), "");
                }
                selectedBaId = backAudioItem.backAudio.baId;
                selectedName = backAudioItem.backAudio.baName;
                BookListenStatApi.onChangeBackAudio(selectedName,String.valueOf(selectedBaId),"0");
                player.setBackAudio(backAudioItem.backAudio);
            }
            // onChangeBackAudio clears marks only for count 1, so this count 0 post leaves the new
            // check in place.
            EventBusManager.post(EventType.BOOK, new CountEvent(0));
            adapter.setCheckedPosition(position);
        }
    }

    /**
     * Detaching keeps presenter callbacks from reaching the anonymous view after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        EventBusManager.unregister(this, EventType.BOOK);
    }

    /**
     * Clears the player's background audio and then every check mark; it is called directly or
     * through a RestartEvent.
     */
    public void stopPlayback() {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {

            if( player != null ){
                player.getCurrentBook();
                player.clearBackAudio();
            }
            if (adapter != null) {
                adapter.clearChecked();
            }
        }
    }
    /**
     * 计数为1时清除列表的勾选状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChangeBackAudio(CountEvent event){
        Logging.d("lwang", "onChangeBackAudio event" + event);
        // Only count 1 clears the marks; other counts, including the 0 posted by playItem, do
        // nothing.
        if(event.count == 1 && adapter != null){
            adapter.clearChecked();
        }
    }

    /**
     * 关掉现有的背景音
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSwitchBackAudio(RestartEvent event){
        Logging.d("lwang", "onChangeBackAudio event" + event);
        stopPlayback();
    }
    /**
     * Static, so one value is shared by every instance and kept for the life of the process.
     */
    public static boolean mobileNetworkConfirmed = true;

    /**
     * 列表中恢复勾选项时的回调
     */
    public interface SwitchListener{
        /**
         * Called from refreshList when a stored or playing entry is found and re-checked.
         */
        void onSwitched();
    }
}
