/*
 * Presents the user's own voice list through a CommonListController fed by a banner source and
 * MyVoiceListDataSource. Every list item carries the shared MyVoiceActions, through which item
 * views start training, delete or share, and report producing or publishing state back. Loading
 * goes through loadVoices, which marks the view as loading and triggers a pull-down refresh. It
 * runs on init when online, on first login, on retry, after a training task is created, after a
 * successful share report, and on voice-change events. Deletions made here are held in myVoices so
 * their own event is skipped rather than causing a reload. initList must run before any load or
 * event, and detachView tears down the controller and the event registration.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;


import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.iflytek.epub.bean.Pair;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.async.AsyncProxy;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.lab.widget.commonlist.model.SimpleDataSourceProvider;
import com.iflytek.lab.widget.commonlist.presenter.CommonListController;
import com.iflytek.lab.widget.commonlist.view.AbsList;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.iflytek.lab.widget.recyclerview.ItemDataUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.data.remote.MyVoiceListDataSource;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorShare;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.app.biz.book.anchor.ui.CreateVoiceSuccessDialog;
import com.alnedex.hmreader.app.biz.keepvoice.VoiceTrainListener;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;
import com.alnedex.hmreader.app.biz.keepvoice.local.KeepVoiceStat;
import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;
import com.alnedex.hmreader.app.biz.oppact.impl.BannerDataSource;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.event.CodeMessageEvent;
import com.alnedex.hmreader.app.event.UserVoiceEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyVoiceListPresenter extends BasePresenter {
    /**
     * Key under which filter attaches the actions object to each item; built from the class name's
     * string hash so item views can read it back with the same constant.
     */
    public static final int EXTRA_KEY = "MyVoiceListPresenter".hashCode();
    private static final String TAG = "MyVoiceListPresenter";

    private CommonListController listController;
    private Context context;
    private boolean isProducing;//是否正在制作中
    private boolean isPublishing;//是否正在发布
    /**
     * Login state seen at initList; refreshOnLogin reloads only when it moves from false to true,
     * and never again afterwards.
     */
    private boolean loggedIn;
    /**
     * Voices deleted from this page whose KEEP_VOICE event has not yet been seen; onMyVoiceChanged
     * removes each entry when its event arrives.
     */
    private List<HMUserVoice> myVoices = new ArrayList<>();

    private MyVoiceListDataSource voiceDataSource = new MyVoiceListDataSource();

    /**
     * Single instance shared by all items; the producing and publishing flags it toggles live on
     * the presenter, so every row sees the same state.
     */
    private MyVoiceActions actions = new MyVoiceActions() {
        private AnchorVoiceManager.DeleteCallback deleteCallback;

        @Override
        public void startTrain() {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_from", "2");
            ModuleRegistry.getKeepVoiceModule().startTrain((HMThemeBaseActivity) context, new VoiceTrainListener() {
                @Override
                public void onTaskCreated(VoiceTrainTask task) {
                    // A created task changes the list, so the list is reloaded and the recent task
                    // is then looked up to offer the success and share dialog.
                    loadVoices();
                    showRecentTaskShare();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {
                    // On cancel, the share dialog is offered only in debug builds.
                    if (IflyHelper.isDebug()) {
                        showRecentTaskShare();
                    }
                }

                @Override
                public void onError(String code, String message) {

                }
            }, args);
        }

        @Override
        public void deleteVoice(final HMUserVoice userVoice) {
            Logging.d(TAG, "handleDeleteUserVoice() hmUserVoice = " + userVoice);
            // Reported on every delete request, including ones refused below for a voice still
            // being produced.
            KeepVoiceStat.reportVoiceRefresh();
            if (userVoice.status == HMUserVoice.STATUS_TRAINING) {//正在制作中的音色不能删除
                HMToast.show(context, "主播正在制作，暂不支持删除");
            } else {
                // Stored in the field, replacing any callback from an earlier delete request.
                deleteCallback = new AnchorVoiceManager.DeleteCallback() {
                    @Override
                    public void onDeleteStart() {

                    }

                    @Override
                    public boolean canDelete(HMUserVoice voice) {
                        // Without a network nothing is changed and false is returned. Otherwise
                        // the voice is removed from the local data source before true lets the
                        // delete go ahead.
                        if (IflyHelper.isConnectNetwork(context)) {
                            Logging.d(TAG, "onDeleteVoiceStart()");
                            // removeVoice returns two flags: a true first clears isProducing and a
                            // true second clears isPublishing. A null pair or null halves leave
                            // both flags unchanged.
                            Pair<Boolean, Boolean> pair = voiceDataSource.removeVoice(userVoice);
                            if (pair != null) {
                                if (pair.first != null && pair.first) {
                                    isProducing = false;
                                }
                                if (pair.second != null && pair.second) {
                                    isPublishing = false;
                                }
                            }
                            voiceDataSource.notifyDataSourceChanged();
                            // For a received voice, a copy with ttsText emptied is serialised with
                            // Gson and posted to the H5 channel as a CodeMessageEvent with code 1.
                            if (voice.isReceivedVoice()) {
                                HMUserVoice addVoice = voice.copy();
                                addVoice.ttsText = "";
                                Gson gson = new Gson();
                                String json = gson.toJson(addVoice);
                                EventBusManager.post(EventType.H5,
                                        new CodeMessageEvent(1, json));
                            }
                            return true;
                        } else {
                            HMToast.show(context, "网络异常，请稍后再试");
                            return false;
                        }
                    }

                    @Override
                    public void onDeleted(HMUserVoice userVoice) {
                        Logging.d(TAG, "onDeleteVoiceSuccess()");
                        // Recorded before the event is posted so onMyVoiceChanged can recognise
                        // this page's own deletion; the match relies on contains, and so on
                        // HMUserVoice equality.
                        myVoices.add(userVoice);
                        EventBusManager.post(EventType.KEEP_VOICE, new UserVoiceEvent(userVoice));
                    }

                    @Override
                    public void onDeleteFailed(HMUserVoice userVoice) {
                        Logging.d(TAG, "onDeleteVoiceFailed()");
                    }
                };
                AnchorVoiceManager.showDeleteDialog(context, userVoice, deleteCallback);
            }
        }

        @Override
        public void share() {
            shareVoice();
        }

        @Override
        public void onProducingStart() {
            // Each producing or publishing change notifies the data source so items redraw with
            // the new flag; the start events are also reported to statistics.
            isProducing = true;
            voiceDataSource.notifyDataSourceChanged();
            KeepVoiceStat.reportVoiceOther();
        }

        @Override
        public void onProducingEnd() {
            isProducing = false;
            voiceDataSource.notifyDataSourceChanged();
        }

        @Override
        public void onPublishingStart() {
            isPublishing = true;
            voiceDataSource.notifyDataSourceChanged();
            KeepVoiceStat.reportVoiceOther();
        }

        @Override
        public void onPublishingEnd() {
            isPublishing = false;
            voiceDataSource.notifyDataSourceChanged();
        }

        @Override
        public boolean isProducing() {
            return isProducing;
        }

        @Override
        public boolean isPublishing() {
            return isPublishing;
        }
    };

    public interface MyVoiceActions {
        void startTrain();

        void deleteVoice(HMUserVoice userVoice);

        void share();

        void onProducingStart();

        void onProducingEnd();

        void onPublishingStart();

        void onPublishingEnd();

        boolean isProducing();

        boolean isPublishing();
    }

    public interface MyVoiceListView {
        void showContent(List<ItemData> items);

        void setState(int state);
    }

    @Override
    public Object getView() {
        // Returns the list view from getListView rather than the raw attached view.
        return getListView();
    }

    public MyVoiceListPresenter(Context context) {
        this.context = context;
    }

    /**
     * Shares an image through the share module; state changes report source "1", and completion
     * reports an invite with "3" and the channel.
     */
    public void shareVoice() {
        IShareModule shareModule = ModuleRegistry.getShareModule();
        shareModule.shareImage(context, new ShareCallback() {
            @Override
            public void onStateChanged(int state) {
                KeepVoiceStat.reportShareSource("1", String.valueOf(state));
            }

            @Override
            public void onComplete(String channel, int type, HashMap<String, Object> map) {
                KeepVoiceStat.reportInvite("3", String.valueOf(channel));
            }

            @Override
            public void onError(String channel, int type, Throwable tr) {

            }

            @Override
            public void onCancel(String channel, int type) {

            }
        });
    }

    public void initList() {
        listController = new CommonListController();
        SimpleDataSourceProvider provider = new SimpleDataSourceProvider(
                new BannerDataSource(), voiceDataSource) {
            @Override
            public List<ItemData> filter(List<ItemData> datas) {
                if (!ItemDataUtils.containsType(1, datas)) {
                    return null;
                }
                for (ItemData itemData : datas) {
                    itemData.setExtra(EXTRA_KEY, actions);
                }
                return super.filter(datas);
            }
        };
        listController.setDataSourceProvider(provider);
        listController.setList(new AbsList() {
            @Override
            public void showContent(List<ItemData> datas) {
                getListView().showContent(datas);
            }

            @Override
            public void stopRefresh(boolean success, Bundle extras) {
                // Maps the refresh outcome onto view states: 3 on success, 2 on failure.
                // loadVoices sets 1 before each refresh.
                if (success) {
                    getListView().setState(3);
                } else {
                    getListView().setState(2);
                }
            }
        });
        listController.init();
        // When offline at start, no load is attempted and the view goes straight to state 2.
        if (IflyHelper.isConnectNetwork(context)) {
            loadVoices();
        } else {
            getListView().setState(2);
        }
        loggedIn = ModuleRegistry.getUserModule().isLogin();
        // Registered for KEEP_VOICE and USER; detachView unregisters the same two types.
        EventBusManager.register(this, EventType.KEEP_VOICE, EventType.USER);
    }

    public void refreshOnLogin() {
        // Only the first transition to logged in triggers a reload.
        if (!loggedIn) {
            if (ModuleRegistry.getUserModule().isLogin()) {
                loggedIn = true;
                loadVoices();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyVoiceChanged(UserVoiceEvent userVoiceEvent) {
        Logging.d(TAG, "onMyVoiceChanged() event = " + userVoiceEvent);
        HMUserVoice post = userVoiceEvent.voice;
        // A voice found in myVoices is this page's own deletion, already removed locally, so the
        // entry is dropped without reloading. Any other change reloads the whole list.
        if (myVoices.contains(post)) {//本页删除的音色，不需要重新加载
            myVoices.remove(post);
        } else {//其他变化，重新加载
            loadVoices();
        }
    }

    private void loadVoices() {
        // Marks state 1 before the pull-down refresh; stopRefresh later replaces it with 3 or 2.
        getListView().setState(1);
        listController.handlePullDown();
    }

    public void retryLoad() {
        if (IflyHelper.isConnectNetwork(context)) {
            loadVoices();
        } else {
            HMToast.show(context, R.string.network_not_available);
        }
    }

    public MyVoiceListView getListView() {
        // Callers use the result without a null check and rely on AsyncProxy.getNonNull for the
        // case where the attached view is missing.
        return AsyncProxy.getNonNull((MyVoiceListView) super.getView(), MyVoiceListView.class);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Destroys the list controller, then stops receiving voice and user events.
        listController.destroy();
        EventBusManager.unregister(this, EventType.KEEP_VOICE, EventType.USER);
    }

    @SuppressLint("CheckResult")
    private void showRecentTaskShare() {
        // Looks up the voice for the task id saved by TrainVoiceActivity. The success dialog
        // appears only when the returned taskId equals that saved id, and failures are only
        // logged. The context is held weakly, so the dialog receives null if it has already been
        // collected.
        final String recentTaskId = TrainVoiceActivity.getRecentTaskId();
        final String userId = ModuleRegistry.getUserModule().getUserId();
        Logging.d(TAG, "留声分享 保存的recentTaskId:" + recentTaskId);
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        ModuleRegistry.getKeepVoiceModule()
                .queryUserVoiceByTaskId(userId, recentTaskId)
                .subscribe(new Consumer<DTO<HMUserVoice>>() {
                    @Override
                    public void accept(DTO<HMUserVoice> hmUserVoiceDTO) throws Exception {
                        if (hmUserVoiceDTO.success()) {
                            final HMUserVoice data = hmUserVoiceDTO.data;
                            Logging.i(TAG, "留声分享  获取到的taskId:" + data.taskId);
                            if (recentTaskId.equals(data.taskId)) {
                                CreateVoiceSuccessDialog successDialog = new CreateVoiceSuccessDialog(unwrapContext(contextRef), data, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog's button starts the share-report flow for
                                        // this voice's batchId.
                                        shareVoiceReport(userId, data.batchId);
                                    }
                                });
                                successDialog.show();
                            }
                        } else {
                            Logging.e(TAG, "留声分享 查询个人主播信息失败 : " + hmUserVoiceDTO.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logging.e(TAG, "留声分享 查询个人主播信息失败");
                    }
                });
    }

    private Context unwrapContext(WeakReference<Context> contextRef) {
        return contextRef == null ? null : contextRef.get();
    }

    @SuppressLint("CheckResult")
    private void shareVoiceReport(final String userId, final String batchId) {
        KeepVoiceStat.reportShareEnd();
        IShareModule shareModule = ModuleRegistry.getShareModule();
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        shareModule.shareImage(context, new ShareCallback() {
            @Override
            public void onStateChanged(int state) {
                Logging.i("lihua", "lihua type = " + state);
                KeepVoiceStat.reportShareSource("1", String.valueOf(state));
            }

            @Override
            public void onComplete(String channel, int type, HashMap<String, Object> map) {
                KeepVoiceStat.reportInvite("2", String.valueOf(channel));
                ModuleRegistry.getKeepVoiceModule()
                        .getUserVoiceModel()
                        .queryShareReport(userId, batchId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DTO<ShareReportItem>>() {
                            @Override
                            public void accept(DTO<ShareReportItem> shareReportItemDTO) throws Exception {
                                if (shareReportItemDTO.success()) {
                                    loadVoices();
                                    AnchorShare.showSpeedUpDialog(unwrapContext(contextRef), shareReportItemDTO.data.shareReport, new AnchorShare.ShareCallback() {
                                        @Override
                                        public void onContinueSpeedUp() {
                                            shareVoiceReport(userId, batchId);
                                        }
                                    });
                                } else {
                                    Logging.e(TAG, "加速失败: " + shareReportItemDTO.errorType + ", code=" + shareReportItemDTO.returnCode + ", desc=" + shareReportItemDTO.message);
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
            public void onError(String channel, int type, Throwable tr) {

            }

            @Override
            public void onCancel(String channel, int type) {

            }
        });
    }
}
