/*
 * Loads the user's voices for the view and turns them into a sectioned list. loadVoices tells the
 * view it is loading, cancels any earlier request, and queries on an io thread. Results arrive on
 * the main thread, where buildItems groups them. loadVoices and detachView share the single
 * loadDisposable, so only the latest request can reach the view, and none can reach it after
 * detach.
 */
package com.alnedex.hmreader.app.biz.book.anchor.presenter;

import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VoiceItem;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 我的主播页面：从服务端拉取用户的声音，分成我的音色和我获取的音色两部分
 */
public class MyVoicePresenter extends BasePresenter<MyVoicePresenter.MyVoiceView> {

    private Disposable loadDisposable;

    public void loadVoices(Context context) {
        if (getView() != null) {
            getView().onLoading();
        }
        // Disposing the previous subscription first stops an older, slower response from
        // overwriting the view after a newer one.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        String userId = ModuleRegistry.getUserModule().getUserId();
        loadDisposable = ModuleRegistry.getKeepVoiceModule().getUserVoiceModel()
                .queryVoicesByState(userId, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<HMUserVoice>>>() {
                    @Override
                    public void accept(DTO<List<HMUserVoice>> dto) throws Exception {
                        MyVoiceView view = getView();
                        // The view may have been detached by the time the result arrives; if so,
                        // the result is dropped.
                        if (view == null) {
                            return;
                        }
                        if (dto.success()) {
                            // A successful response with null data is treated as an empty list, so
                            // the view still gets both headers, the record entry and the
                            // invitation.
                            List<HMUserVoice> voices = dto.data != null ? dto.data : new ArrayList<HMUserVoice>();
                            view.onLoaded(buildItems(voices), voices);
                        } else {
                            view.onLoadFailed();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (getView() != null) {
                            getView().onLoadFailed();
                        }
                    }
                });
    }

    /**
     * 我的音色（含制作中、制作失败）及录制入口，其后是获取到的音色，没有时为邀请
     */
    private static List<VoiceItem> buildItems(List<HMUserVoice> voices) {
        // Own voices go straight into items, while the others collect in gained so they can be
        // appended after the record entry. Example: [mine successful, other, mine making] gives my
        // header, the successful item, the making item, record, the second header, then the other
        // item. With no other voices, the tail is a single invitation.
        List<VoiceItem> items = new ArrayList<>();
        List<VoiceItem> gained = new ArrayList<>();
        items.add(new VoiceItem(VoiceItem.TYPE_MY_VOICE_HEADER, new VoiceItem.VoiceHeader("我的音色", null)));
        for (HMUserVoice voice : voices) {
            // Any voice whose src is not SOURCE_MINE counts as gained, whatever its state. Own
            // voices that are neither successful nor making are shown as errors.
            if (voice.src != HMUserVoice.SOURCE_MINE) {
                gained.add(new VoiceItem(VoiceItem.TYPE_TA_VOICE_ITEM, voice));
            } else if (voice.isSuccess()) {
                items.add(new VoiceItem(VoiceItem.TYPE_MY_VOICE_ITEM, voice));
            } else if (voice.isMaking()) {
                items.add(new VoiceItem(VoiceItem.TYPE_MY_VOICE_ITEM_MAKING, voice));
            } else {
                items.add(new VoiceItem(VoiceItem.TYPE_MY_VOICE_ITEM_ERROR, voice));
            }
        }
        items.add(new VoiceItem(VoiceItem.TYPE_MY_VOICE_RECORD, null));
        items.add(new VoiceItem(VoiceItem.TYPE_TA_VOICE_HEADER, new VoiceItem.VoiceHeader("我获取的音色", null)));
        if (gained.isEmpty()) {
            items.add(new VoiceItem(VoiceItem.TYPE_INVITATION, null));
        } else {
            items.addAll(gained);
        }
        return items;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Set to null after disposing so that a later loadVoices finds no stale subscription.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    public interface MyVoiceView {
        void onLoading();

        void onLoadFailed();

        void onLoaded(List<VoiceItem> items, List<HMUserVoice> voices);
    }
}
