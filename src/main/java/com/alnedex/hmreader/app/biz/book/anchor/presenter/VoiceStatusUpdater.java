/*
 * Refreshes one voice by asking the server for its batch id on an io thread. On the main thread it
 * then copies the first returned record into the same object, saves it and posts a KEEP_VOICE
 * event. An unsuccessful or empty answer and a thrown error both show the same failure toast.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.VoiceConfigStore;
import com.alnedex.hmreader.app.biz.keepvoice.api.KeepVoiceApi;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.event.UserVoiceEvent;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 向服务端查询主播的制作状态，查到后更新本地的主播并通知其变化
 */
public class VoiceStatusUpdater {

    private final Context context;

    public VoiceStatusUpdater(Context context) {
        this.context = context;
    }

    @SuppressLint("CheckResult")
    public void update(final HMUserVoice voice) {
        // The returned Disposable is dropped, which is why the lint warning is suppressed, so
        // nothing here can cancel the request.
        KeepVoiceApi.listVoicesByBatchIds(ModuleRegistry.getUserModule().getUserId(), new String[]{voice.batchId})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<List<HMUserVoice>>>() {
                    @Override
                    public void accept(ResultDto<List<HMUserVoice>> result) throws Exception {
                        if (result.success() && ListUtils.isNotEmpty(result.data)) {
                            // Only the first record is used, even when several come back. copyFrom
                            // changes the caller's own object, so anyone holding voice sees the
                            // new state.
                            voice.copyFrom(result.data.get(0));
                            // Saving comes before posting, so by the time the event goes out the
                            // stored copy already matches the updated voice.
                            VoiceConfigStore.saveVoice(voice);
                            EventBusManager.post(EventType.KEEP_VOICE, new UserVoiceEvent(voice));
                        } else {
                            HMToast.show(context, "刷新失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HMToast.show(context, "刷新失败");
                    }
                });
    }
}
