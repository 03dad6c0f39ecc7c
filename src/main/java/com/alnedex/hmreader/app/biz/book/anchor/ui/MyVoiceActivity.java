/*
 * Shows the user's list of voice anchors and handles what can be done to each one: preview, gift
 * sharing, speed-up sharing, renaming, changing the icon, deleting and starting a new voice
 * training. The list is loaded by MyVoicePresenter, whose view callbacks set the loading, error or
 * content state and rebuild VoiceListAdapter; the adapter's item callbacks then lead into this
 * activity's helper methods. Most edits go through the keep-voice model's RxJava calls and only
 * change the local HMUserVoice and adapter row once the server reports success. The list is
 * reloaded on a new intent, after a login, after a training task is created, and in onResume when
 * another instance was created or the signed-in user changed. An icon change is staged: picking
 * and cropping store a local path, and the upload happens only when the item's info is saved.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.anchor.util.VoicePreviewer;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.MyVoicePresenter;
import com.alnedex.hmreader.app.biz.book.anchor.presenter.VoiceStatusUpdater;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.config.VoiceConfigStore;
import com.alnedex.hmreader.app.biz.keepvoice.IKeepVoiceModule;
import com.alnedex.hmreader.app.biz.keepvoice.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainListener;
import com.alnedex.hmreader.app.biz.keepvoice.stats.KeepVoiceStats;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.LoginLauncher;
import com.alnedex.hmreader.app.biz.user.domain.UploadAvatar;
import com.alnedex.hmreader.app.biz.user.userinfo.listener.AvatarEditListener;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.AvatarPickerDialog;
import com.alnedex.hmreader.common.util.ImagePicker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 我的主播页面
 */

public class MyVoiceActivity extends HMBaseActivity {

    /**
     * Tag used for this activity's log lines.
     */
    public static final String TAG = "MyVoiceActivity";
    /**
     * Passed to getListenUrl as the from-type when a gift-share link is built in givingAnchor.
     */
    public static final String FROM_TYPE_GIFT = "1";
    /**
     * Passed to getListenUrl as the from-type when a voice is previewed in the list.
     */
    public static final String FROM_TYPE_OHTER = "2";
    /**
     * Index argument passed to getListenUrl for both preview and gift links.
     */
    public static final String SHARE_INDEX = "0";

    //启动次数，会在onResume中用到
    private static int instanceCount = 0;
    /**
     * Copy of instanceCount taken in onCreate and again in every onResume. If the two differ on
     * resume, another MyVoiceActivity was created in the meantime. Example: A is created (count 1,
     * A keeps 1), then B is created (count 2); when A resumes, 1 != 2, so A reloads and keeps 2.
     */
    private int lastInstanceCount;

    private MyVoicePresenter presenter;
    private RecyclerView recyclerView;
    private VoiceListAdapter adapter;
    private View statusView;

    private LinearLayout editLayout;
    private EditText nameEditText;
    private TextView cancelEditView;
    private TextView finishEditView;

    private int normalTextColor;
    private int disabledTextColor;

    /**
     * Target file for a camera capture, supplied by AvatarPickerDialog through
     * AvatarEditListener.setFile and read when request code 10 returns.
     */
    private File photoFile;
    private View loginTipView;

    /**
     * Id and phone number of the user whose data is shown. hasUserChanged compares them with the
     * current login to decide whether onResume must reload.
     */
    private String currentUserId;
    private String currentPhoneNum;
    private PopupWindow morePopup;
    /**
     * Raw voice list from the last successful load, written to VoiceConfigStore in onDestroy.
     */
    private List<HMUserVoice> userVoices;

    /**
     * Set only when pausePlayerForTraining actually paused a playing player, so
     * resumePlayerAfterTraining restarts only playback that this screen stopped.
     */
    private boolean playerPausedByTraining = false;

    /**
     * Starts this activity. The bundle is copied into the intent only when it is non-null and has
     * entries.
     */
    public static final void showMyVoice(Context context, Bundle args) {
        Intent starter = new Intent(context, MyVoiceActivity.class);
        if (args != null && !args.isEmpty()) {
            starter.putExtras(args);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static counter and its snapshot must be set before the first onResume, which
        // compares them to detect a reused instance.
        instanceCount++;
        lastInstanceCount = instanceCount;

        setContentView(R.layout.activity_my_voice);
        // Views must be bound before the presenter is attached, because its callbacks touch the
        // state view and the recycler view.
        bindViews();
        loadUserAndColors();
        initPresenter();

        // First load. The onResume that follows normally skips a second load, because the counter
        // still matches and the user values were just read in loadUserAndColors.
        presenter.loadVoices(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 重新拉取数据
        if (presenter != null) {
            // A reused instance can receive new arguments, so the list is fetched again, but only
            // once the presenter exists.
            presenter.loadVoices(this);
        }
    }

    /**
     * Records the user id and phone number seen at creation as the baseline for hasUserChanged,
     * and resolves the two menu text colours used in showMoreMenu.
     */
    private void loadUserAndColors() {
        IUserModule userModule = ModuleRegistry.getUserModule();
        currentUserId = userModule.getUserId();

        User user = userModule.getUser();
        if (user != null) {
            currentPhoneNum = user.getPhoneNum();
        }
        Resources res = getResources();
        normalTextColor = res.getColor(R.color.gray_3);
        disabledTextColor = res.getColor(R.color.color_999999);
    }

    /**
     * Returns true when either the user id or the phone number differs from the stored pair,
     * comparing with TextUtils.equals so that null values compare safely. On a change it stores
     * the new pair, so repeated calls return false until the login changes again.
     */
    private boolean hasUserChanged(boolean autoSwapIfChanged) {
        IUserModule userModule = ModuleRegistry.getUserModule();
        String userId = userModule.getUserId();

        String phoneNum = null;
        User user = userModule.getUser();
        if (user != null) {
            phoneNum = user.getPhoneNum();
        }

        boolean changed = !TextUtils.equals(userId, currentUserId) || !TextUtils.equals(phoneNum, currentPhoneNum);

        if (changed) {
            currentUserId = userId;
            currentPhoneNum = phoneNum;
        }

        return changed;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_myvoice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void bindViews() {
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        // The rename panel starts hidden. It is shown from the edit entry of the more menu.
        editLayout.setVisibility(View.GONE);

        nameEditText = (EditText) findViewById(R.id.anchor_name);
        cancelEditView = (TextView) findViewById(R.id.cancel_edit);
        statusView = findViewById(R.id.status_view);
        cancelEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
            }
        });

        finishEditView = (TextView) findViewById(R.id.edit_finish);

        loginTipView = findViewById(R.id.login_tip);
        recyclerView = (RecyclerView) findViewById(R.id.anchor_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Registers the list as the content view for the base class's loading, error and content
        // states.
        initStateView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state may have changed while another screen was on top, so the tip is re-evaluated
        // on every resume.
        refreshLoginTip();


        if (adapter != null) {
            // Rows are redrawn even when no reload follows, so state changed elsewhere while
            // paused is shown.
            adapter.notifyDataSetChanged();
        }

        // 计数不同说明此后又创建过本页面的实例
        boolean isReusedActivity = (lastInstanceCount != instanceCount);
        // Syncs the snapshot so the next resume only reacts to instances created after this one.
        lastInstanceCount = instanceCount;
        if (presenter != null) {
            // 创建过新实例或用户发生了变化时重新加载数据
            if (isReusedActivity || hasUserChanged(true)) {
                presenter.loadVoices(this);
            }
        }
    }

    /**
     * 刷新登录提示
     */
    private void refreshLoginTip() {
        // The tip stays visible for a guest and for a logged-in user without a phone number; it is
        // hidden only when a user with a non-blank phone number is present.
        if (!ModuleRegistry.getUserModule().isLogin()) {
            loginTipView.setVisibility(View.VISIBLE);
        } else {
            User user = ModuleRegistry.getUserModule().getUser();
            if (user != null && !StringUtils.isBlank(user.getPhoneNum())) {
                loginTipView.setVisibility(View.GONE);
            } else {
                loginTipView.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set again on each refresh. Login success (RESULT_OK) reloads the list,
        // while any other result leaves it unchanged.
        loginTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.logLoginClick();
                LoginLauncher.launch(MyVoiceActivity.this, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            reloadData();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void reloadData() {
        if (presenter != null) {
            presenter.loadVoices(this);
        }
    }

    private void initPresenter() {
        // Guard so that only one presenter and one view binding are created per instance.
        if (presenter == null) {
            presenter = new MyVoicePresenter();
            presenter.attachView(new MyVoicePresenter.MyVoiceView() {
                @Override
                public void onLoading() {
                    setStateView(STATE_LOADING);
                }

                @Override
                public void onLoadFailed() {
                    // 已有列表时仍显示内容
                    if (adapter == null) {
                        // Without an adapter nothing has been shown yet, so the error state is
                        // used. Otherwise the list loaded earlier stays on screen.
                        setStateView(STATE_ERROR);
                    } else {
                        setStateView(STATE_CONTENT);
                    }
                }

                @Override
                public void onLoaded(List<VoiceItem> items, List<HMUserVoice> voices) {
                    // Keeps the raw voices for onDestroy, separately from the display items given
                    // to the adapter.
                    userVoices = voices;
                    setStateView(STATE_CONTENT);
                    setupAdapter(items);
                }
            });
        }
    }

    /**
     * Builds a new adapter on every load rather than updating the old one, wires each item action
     * to a helper in this activity, and sets it on the list.
     */
    private void setupAdapter(List<VoiceItem> items) {
        if (ListUtils.isNotEmpty(items)) {
            for (VoiceItem voiceItem : items) {
                // Logs each item's guide flag and contents when the list is not empty.
                Logging.i(TAG, "haoran VoiceItem isShowGuide = " + voiceItem.isShowGuide);
                Logging.d(TAG, "haoran VoiceItem :" + voiceItem.toString());
            }
        }
        adapter = new VoiceListAdapter(MyVoiceActivity.this, items);
        adapter.setListener(new VoiceListAdapter.VoiceItemListener() {
            @Override
            public void onOppContent(OppContent oppContent) {
            }

            @Override
            public void onAccelerate(int position, HMUserVoice voice) {
                // Share-to-accelerate flow. On completion the row is replaced with the server's
                // share report.
                accelerateVoice(position, voice);
            }

            @Override
            public void onGiveAnchor(int position, HMUserVoice voice) {
                givingAnchor(voice);
            }

            @Override
            public void onRefreshVoice(int position, HMUserVoice voice) {
                refreshVoiceItem(position, voice);
            }

            @Override
            public void onPreview(int position, HMUserVoice voice) {
                KeepVoiceStats.logListen();
                // The preview URL uses the "other" from-type and the share index. VoicePreviewer
                // plays it for this voice.
                String url = ModuleRegistry.getKeepVoiceModule().getListenUrl(MyVoiceActivity.this, voice, SHARE_INDEX, FROM_TYPE_OHTER);
                new VoicePreviewer(url).play(MyVoiceActivity.this, voice);
            }

            @Override
            public void onManage(int position, HMUserVoice voice) {
                openVoiceManager(voice);
            }

            @Override
            public void onSaveInfo(int position, HMUserVoice voice, String voiceName, String gendar, String iconUrl) {
                // A staged cropped icon takes priority. It is uploaded first, and updateIcon then
                // calls saveVoiceInfo with the returned URL. Without one, the given name, gender
                // and icon are saved directly.
                if (StringUtils.isNotBlank(pendingIconPath))
                    updateIcon(position, voice, pendingIconPath);
                else
                    saveVoiceInfo(position, voice, voiceName, gendar, iconUrl);
            }

            @Override
            public void onIgnored(int position, HMUserVoice voice) {
            }

            @Override
            public void onIconUpdated(int position, HMUserVoice voice) {
                if (adapter != null) {
                    // Restores the icon URL captured when the edit menu was opened, which drops a
                    // file preview shown by handleIconResult.
                    voice.iconUrl = tempIconUrl;
                    adapter.updateItem(voice, position);
                    hideSoftKeyboard();
                }

            }

            @Override
            public void onMore(View view, int position, HMUserVoice voice) {
                showMoreMenu(view, position, voice);
            }

            @Override
            public void onSync(int position, HMUserVoice voice) {
                KeepVoiceApi model = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
                // Asks the keep-voice model to query the user's voices by state, using the current
                // user id.
                model.queryVoicesByState(ModuleRegistry.getUserModule().getUserId(), true).subscribe();
            }

            @Override
            public void onStartTrain() {
                startVoiceTrain();
            }

            @Override
            public void onShareImage() {
                // Share callbacks log the result with code "3" and the share type with code "1".
                // Errors and cancels are ignored.
                ModuleRegistry.getShareModule().shareImage(MyVoiceActivity.this, new ShareCallback() {
                    @Override
                    public void onComplete(String packageName, int type, HashMap<String, Object> result) {
                        KeepVoiceStats.logShareResult("3", String.valueOf(packageName));
                    }

                    @Override
                    public void onError(String packageName, int type, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(String packageName, int type) {

                    }

                    @Override
                    public void onStateChanged(int type) {
                        KeepVoiceStats.logShareType("1", String.valueOf(type));
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Avatar picker kept so the crop result in onActivityResult can dismiss it.
     */
    AvatarPickerDialog aDialog;
    private HMUserVoice editingVoice;
    /**
     * Row and voice being given a new icon, set by editIcon and read by handleIconResult. A value
     * of -1 means no row is being edited.
     */
    private int editPosition = -1;
    /**
     * Icon URL saved when the edit menu opens, used by onIconUpdated to reset the row.
     */
    private String tempIconUrl;
    /**
     * Local path of the cropped icon waiting for upload. It is cleared only after a successful
     * save.
     */
    private String pendingIconPath;

    /**
     * Remembers which row gets the new icon, then opens the picker. The camera file comes back
     * through setFile, while the chosen image arrives later in onActivityResult.
     */
    public void editIcon(int position, HMUserVoice voice) {
        editPosition = position;
        editingVoice = voice;
        Logging.i(TAG, "haoran tempIconUrl = " + tempIconUrl);
        AvatarEditListener listener = new AvatarEditListener() {
            @Override
            public void setFile(File file) {
                photoFile = file;
            }

            @Override
            public void setSex(String sex) {

            }
        };
        aDialog = new AvatarPickerDialog(this, listener);
        aDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 10, 11 and 12 chain together: a photo taken or an image picked is sent to
        // ImagePicker.crop, and the crop result ends in handleIconResult.
        switch (requestCode) {
            // 拍照返回
            case 10: {
                if (resultCode == RESULT_OK) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Creates the parent directories of the photo file before the provider
                        // builds the URI for it.
                        photoFile.getParentFile().mkdirs();
                        uri = FileProvider.getUriForFile(
                                context,
                                context.getPackageName() + ".fileprovider",
                                photoFile);
                    } else {
                        uri = Uri.fromFile(photoFile);
                    }
                    if (uri != null)
                        ImagePicker.crop(this, uri, 200);
                }
                break;
            }
            // 选图返回
            case 11: {
                // A null intent means nothing was picked, so nothing is cropped.
                if (data != null) {
                    ImagePicker.crop(this, data.getData(), 200);
                }
                break;
            }
            // 裁剪返回
            case 12: {
                // The picker dialog is closed whenever the crop step returns, even when the intent
                // carries no data.
                if (aDialog != null && aDialog.isShowing()) {
                    aDialog.dismiss();
                }
                if (data != null) {
                    handleIconResult(data);
                }
                break;
            }
        }
    }


    /**
     * Turns the cropped file into a local preview and stages it for upload. A blank path shows the
     * upload-failure toast, and no network shows the network toast. In both cases nothing is
     * staged.
     */
    private void handleIconResult(Intent data) {
        String iconFilePath = ImagePicker.getPickedPath(this, data);
        if (StringUtils.isNotBlank(iconFilePath)) {
            if (IflyHelper.isConnectNetwork(this)) {
                String iconUrl = "file://" + iconFilePath;
                Logging.i(TAG, "haoran iconFilePath = " + iconFilePath);
                pendingIconPath = iconFilePath;
                // The preview is applied only when editIcon recorded a target row. The path is
                // staged either way.
                if (editingVoice != null && editPosition != -1) {
                    editingVoice.iconUrl = iconUrl;
                    if (adapter != null) {
                        adapter.updateItem(editingVoice, editPosition);
                    }
                }
            } else {
                showToast(getString(R.string.network_not_available));
            }
        } else {
            showToast(getString(R.string.uploadFailure));
        }
    }

    /**
     * Uploads the staged icon file and, when the DTO reports success, saves the voice again with
     * the returned URL. The voice's current name and sex go with it. A failed DTO does nothing,
     * and an error shows a toast only in debug builds.
     */
    @SuppressLint("CheckResult")
    public void updateIcon(final int position, final HMUserVoice voice, final String filePath) {
        ModuleRegistry.getKeepVoiceModule().getUserVoiceModel()
                .uploadAvatar(filePath, "1")
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        DTO<UploadAvatar> dto = (DTO<UploadAvatar>) o;
                        if (dto.success()) {
                            String iconUrl = dto.data.iconUrl;
                            saveVoiceInfo(position, voice, voice.voiceName, String.valueOf(voice.sex), iconUrl);
                        }
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (IflyHelper.isDebug()) {
                            showToast("更新失败");
                        }
                    }
                });
    }


    /**
     * Submits name, sex and icon for the voice's batchId. The local voice, the adapter row and the
     * panel are changed only after the server reports success, so a failed call leaves the screen
     * as it was.
     */
    @SuppressLint("CheckResult")
    private void saveVoiceInfo(final int position, final HMUserVoice voice, final String voiceName, final String sex, final String iconUrl) {
        ModuleRegistry.getKeepVoiceModule().getUserVoiceModel()
                .submitTrainTask(voice.batchId, voiceName, sex, iconUrl, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        DTO<Void> dto = (DTO<Void>) o;
                        if (dto.success()) {
                            showToast("更新成功");
                            KeepVoiceStats.logVoiceEdited(voice.batchId);
                            hideSoftKeyboard();
                            voice.voiceName = voiceName;
                            // sex comes in as text, so it is parsed back into the int field here.
                            voice.sex = Integer.valueOf(sex);
                            voice.iconUrl = iconUrl;


                            if (adapter != null) {
                                adapter.updateItem(voice, position);
                                adapter.refresh();
                            }

                            editLayout.setVisibility(View.GONE);
                            // Clearing the staged path makes the next onSaveInfo save directly
                            // instead of uploading again.
                            pendingIconPath = null;
                        } else {
                            showToast(dto.message);
                        }
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (IflyHelper.isDebug()) {
                            showToast("更新失败");
                        }
                    }
                });
    }


    /**
     * 赠送主播
     */
    public void givingAnchor(HMUserVoice voice) {
        KeepVoiceStats.logGiveAnchorClick();
        ShareContent content = new ShareContent();
        content.setUrl(ModuleRegistry.getKeepVoiceModule().getListenUrl(this, voice, SHARE_INDEX, FROM_TYPE_GIFT));
        content.setTitle("我把声音送给你，想听什么都读给你听，快来领取");
        content.setText("我是" + voice.voiceName + "，录10句话，就能模仿你的声音，你也来试试！");
        content.setType(4);
        content.setImageUrl("");

        ModuleRegistry.getShareModule().shareGiftAnchor(this, content, new ShareCallback() {
            @Override
            public void onComplete(String packageName, int type, HashMap<String, Object> result) {
                KeepVoiceStats.logShareSuccess(String.valueOf(packageName));
            }

            @Override
            public void onError(String packageName, int type, Throwable throwable) {

            }

            @Override
            public void onCancel(String packageName, int type) {

            }

            @Override
            public void onStateChanged(int type) {
                Logging.i("haoran", "haoran type = " + type);
                KeepVoiceStats.logShareType("2", String.valueOf(type));
            }
        });
    }

    /**
     * Clears the player's anchor only when it is the same as the given voice converted to a
     * VirtualResult. It returns early when there is no player, no current anchor, or the
     * conversion gives null.
     */
    private void stopPlayingVoice(HMUserVoice userVoice) {
        PlayerService player = HMApp.getPlayer();
        VirtualResult currentVr = player != null ? player.getAnchor() : null;
        if (currentVr == null) {
            return;
        }

        VirtualResult reservedVr = AnchorVoiceManager.convertToVirtualResult(userVoice);
        if (reservedVr == null) {
            return;
        }

        // 如果正在播放即将删除的声音，重置播放器的virtualResult
        boolean match = VirtualAnchorHelper.isSameResult(currentVr, reservedVr);
        if (match) {
            player.setAnchor((VirtualResult) null);
        }
    }

    /**
     * Clears the last-used anchor stored for this voice's vcn. The work is handed to
     * CommonExecutor instead of being run on the calling thread.
     */
    private void removeVoiceCache(final HMUserVoice userVoice) {
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AnchorPreferences.getInstance().clearLastUsedAnchorById(userVoice.vcn);
            }
        });
    }

    /**
     * Third-party voices (OWNER_TYPE_TA) are rejected here with a toast; the more menu only greys
     * their delete entry. The confirmation text depends on whether the voice is the user's own
     * and, if so, whether it was made successfully.
     */
    private void confirmDelete(final int position, final HMUserVoice voice) {
        if (voice.owner == HMUserVoice.OWNER_TYPE_TA) {
            showToast("该主播来自第三方，不支持删除");
            return;
        }
        KeepVoiceStats.logDeleteClick(voice.batchId);
        final AlertDialog dialog = new AlertDialog(this);
        String msg;
        if (voice.src == HMUserVoice.SOURCE_MINE) {
            msg = voice.isSuccess() ? "删除后将无法使用该主播，领取该主播的好友也无法继续使用该主播，确认删除？" : "制作失败的主播将自动重新制作，是否确认删除？";
        } else {
            msg = "删除后将无法使用该主播，确认删除？";
        }
        dialog.setMessage(msg);
        dialog.setLeftButton("取消");
        dialog.setRightButton("删除", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteVoice(position, voice);
            }
        });
        dialog.show();
    }

    @SuppressLint("CheckResult")
    private void deleteVoice(final int position, final HMUserVoice voice) {
        KeepVoiceApi keepVoiceModel = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
        String userId = ModuleRegistry.getUserModule().getUserId();
        (voice.src == HMUserVoice.SOURCE_MINE
                ? keepVoiceModel.updateVoiceName(userId, voice.batchId)
                : keepVoiceModel.uploadVoiceInfo(userId, voice.batchId, String.valueOf(voice.type)))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                DTO<Void> dto = (DTO<Void>) o;
                if (dto.success()) {
                    KeepVoiceStats.logDeleteSuccess(voice.batchId);
                    // 停止播放
                    stopPlayingVoice(voice);
                    // 删除缓存
                    removeVoiceCache(voice);

                    if (adapter != null) {
                        // Relies on the position captured when the menu was opened still pointing
                        // at this row.
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast("删除失败");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showToast("删除失败");
            }
        });
    }


    /**
     * 刷新主播item
     */
    private void refreshVoiceItem(int position, HMUserVoice voice) {
        KeepVoiceStats.logVoiceStatus();
        VoiceConfigStore.saveVoice(voice);
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }

        new VoiceStatusUpdater(this).update(voice);
    }


    /**
     * Starts an image share. After the share completes, it fetches the share report for this voice
     * and replaces the row with the voice in that report. A failed report is only logged, with its
     * error type, code and message.
     */
    private void accelerateVoice(final int position, final HMUserVoice voice) {
        KeepVoiceStats.logAccelerateClick();
        ShareCallback shareCallback = new ShareCallback() {
            @SuppressLint("CheckResult")
            @Override
            public void onComplete(String packageName, int type, HashMap<String, Object> result) {
                KeepVoiceStats.logShareResult("2", String.valueOf(packageName));
                KeepVoiceApi model = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel();
                model.queryShareReport(ModuleRegistry.getUserModule().getUserId(), voice.batchId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                DTO<ShareReportItem> dto = (DTO<ShareReportItem>) o;
                                if (dto.success()) {
                                    if (adapter != null) {
                                        adapter.updateItem(dto.data.hmUserVoice, position);
                                    }
                                    showToast("加速成功");
                                } else {
                                    Logging.e(TAG, "加速失败: " + dto.errorType + ", code=" + dto.returnCode + ", desc=" + dto.message);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logging.e(TAG, "加速异常", throwable);
                            }
                        });
            }

            @Override
            public void onError(String packageName, int type, Throwable throwable) {

            }

            @Override
            public void onCancel(String packageName, int type) {

            }

            @Override
            public void onStateChanged(int type) {
                Logging.i("haoran", "haoran type = " + type);
                KeepVoiceStats.logShareType("1", String.valueOf(type));
            }
        };
        // The share module calls back into shareCallback, which starts the report query.
        ModuleRegistry.getShareModule().shareImage(this, shareCallback);
    }

    @Override
    protected void onDestroy() {
        // Detaching and nulling the presenter makes later reloadData and onNewIntent calls do
        // nothing.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }

        //缓存配置到本地
        VoiceConfigStore.saveVoices(userVoices);
    }


    private void openVoiceManager(HMUserVoice voice) {
        KeepVoiceStats.logManageClick();
        // Opens the manage screen for this voice and passes on the base class's log bundle.
        MyVoiceManageActivity.manage(this, voice, getLogBundle());
    }


    private void pausePlayerForTraining() {
        // The flag is reset first, so a player that was not playing is never resumed by this
        // screen.
        playerPausedByTraining = false;
        PlayerService player = HMApp.getPlayer();
        // 4：正在播放
        if (player != null && player.getPlayState() == 4) {
            player.pause();
            playerPausedByTraining = true;
        }
    }

    /**
     * The state check stops playback from being resumed if it is no longer paused, for example
     * when the user stopped it during training.
     */
    private void resumePlayerAfterTraining() {
        if (playerPausedByTraining) {
            playerPausedByTraining = false;
            PlayerService player = HMApp.getPlayer();
            // 5：已暂停
            if (player != null && player.getPlayState() == 5) {
                player.resume();
            }
        }
    }

    /**
     * 开始训练流程
     */
    private void startVoiceTrain() {
        pausePlayerForTraining();

        IKeepVoiceModule keepVoiceModule = ModuleRegistry.getKeepVoiceModule();
        HashMap<String, String> logBundle = new HashMap<>();
        logBundle.put("d_from", "2");
        keepVoiceModule.startTrain(this, new VoiceTrainListener() {
            @Override
            public void onTaskCreated(VoiceTrainTask trainTask) {
                // 刷新列表
                reloadData();

                logNotificationGuideUnsupported();
                resumePlayerAfterTraining();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                resumePlayerAfterTraining();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                resumePlayerAfterTraining();
            }
        }, logBundle);
    }


    private void logNotificationGuideUnsupported() {
        String msg = "该版本暂不支持通知栏引导";
        Logging.d(TAG, msg);
    }

    /**
     * Builds a 100dp-wide focusable popup under the pressed view. For the user's own voices, edit
     * is enabled only when the voice was made successfully, and delete is greyed for third-party
     * voices. For other voices, edit and the divider are hidden and the popup moves 3dp less
     * upward.
     */
    private void showMoreMenu(View view, final int position, final HMUserVoice voice) {
        if (voice == null)
            return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.my_voice_more_layout, null);
        morePopup = new PopupWindow(contentView, CommonUtils.dp2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView editMenu = (TextView) contentView.findViewById(R.id.menu_edit_voice);
        View menuDivider = contentView.findViewById(R.id.divider);
        TextView deleteMenu = (TextView) contentView.findViewById(R.id.menu_delete);
        // Shifts the popup 28dp to the left, converted to pixels for the current screen density.
        int xOff = -CommonUtils.dp2px(this, 28);
        int yOff;
        if (voice.src == HMUserVoice.SOURCE_MINE) {
            editMenu.setVisibility(View.VISIBLE);
            yOff = -CommonUtils.dp2px(this, 3);
            if (voice.isSuccess()) {
                editMenu.setTextColor(normalTextColor);
                editMenu.setEnabled(true);
            } else {
                editMenu.setTextColor(disabledTextColor);
                editMenu.setEnabled(false);
            }

            if (voice.owner != HMUserVoice.OWNER_TYPE_TA) {
                deleteMenu.setTextColor(normalTextColor);
            } else {
                deleteMenu.setTextColor(disabledTextColor);
            }
        } else {
            editMenu.setVisibility(View.GONE);
            menuDivider.setVisibility(View.GONE);
            yOff = 0;
        }
        editMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeepVoiceStats.logEditClick(voice.batchId);
                // Opens the rename panel with the current name and the cursor at its end. A blank
                // name leaves whatever text the field already had.
                editLayout.setVisibility(View.VISIBLE);
                String name = voice.voiceName;
                if (StringUtils.isNotBlank(name)) {
                    nameEditText.setText(name);
                    nameEditText.setSelection(name.length());
                }

                //添加文本长度变动监听
                nameEditText.addTextChangedListener(new TextLengthWatcher(20, nameEditText));

                finishEditView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String editRes = nameEditText.getText().toString();
                        // Empty input shows a toast, an unchanged name just closes the panel, and
                        // any other name is saved with the voice's current sex and icon.
                        if (StringUtils.isEmpty(editRes)) {
                            HMToast.show(MyVoiceActivity.this, "请输入主播名称");
                        } else if (TextUtils.equals(voice.voiceName, editRes)) {
                            editLayout.setVisibility(View.GONE);
                            hideSoftKeyboard();
                        } else {
                            saveVoiceInfo(position, voice, editRes, String.valueOf(voice.sex), voice.iconUrl);
                        }
                    }
                });

                showSoftKeyboardDelay(nameEditText, 0);

                if (adapter != null) {
                    // Captures the icon before editing so onIconUpdated can put it back.
                    tempIconUrl = voice.iconUrl;
                }
                dismissMoreMenu();

            }

        });
        deleteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position, voice);
                dismissMoreMenu();
            }
        });
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup closes it.
        morePopup.setBackgroundDrawable(new ColorDrawable(0));
        morePopup.setOutsideTouchable(true);
        morePopup.showAsDropDown(view, xOff, yOff);
    }

    /**
     * Closes the popup and drops the reference, so a second call does nothing.
     */
    private void dismissMoreMenu() {
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    @Override
    protected void setImmersiveStatusBar() {
        // Looks up the status view when it has not been bound yet and sets its height to the
        // status bar height. The style is applied on every call.
        if (statusView == null) {
            statusView = findViewById(R.id.status_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
            params.height = CommonUtils.getStatusBarHeight(this);
            statusView.setLayoutParams(params);
        }
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, 0, true, true, true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open rename panel and only leaves the screen when the panel is not
        // shown.
        if (editLayout != null && editLayout.getVisibility() == View.VISIBLE)
            editLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * 限制输入框输入长度
     */
    class TextLengthWatcher implements TextWatcher {
        /**
         * Limit compared with StringUtils.strLength of the text. The edit menu passes 20.
         */
        private int maxLength = 0;
        private EditText editText = null;

        public TextLengthWatcher(int maxLen, EditText editText) {
            maxLength = maxLen;
            this.editText = editText;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * When the text is over the limit, it shows a toast, replaces the text with
         * StringUtils.cutString of it and restores the cursor. len, the GBK byte count, only goes
         * into the log lines. If GBK is unsupported, it stays the char count.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Editable editable = editText.getText();
            String str = "" + editable;
            //按gbk编码计算字节数
            int len = editable.length();
            try {
                len = str.getBytes("gbk").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logging.i("haoran", "haoran strLength = " + StringUtils.strLength(str));
            if (StringUtils.strLength(str) > maxLength) {
                HMToast.show(MyVoiceActivity.this, "已超过最大字数限制");
                int selEndIndex = Selection.getSelectionEnd(editable);
                String newStr = editable.toString();
                Logging.e("haoran", "str:" + newStr + "|len:" + len);
                newStr = StringUtils.cutString(newStr, maxLength);
                Logging.e("haoran", "newStr:" + newStr + "|len:" + len);
                // setText fires this watcher again with the shortened text.
                editText.setText(newStr);
                editable = editText.getText();

                int newLen = editable.length();
                // Keeps the cursor inside the shorter text. Example: cursor at 25 and text cut to
                // 20 chars gives selection 20, while a cursor at 5 stays at 5.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }
}
