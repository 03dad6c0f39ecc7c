/*
 * Reads and writes the virtual anchor JSON in preferences, and exposes loading and saving as Rx
 * streams that run on the single scheduler and deliver on the main thread. loadAnchor and the
 * fetcher's pruning both go through readAnchor, which also moves data from legacy preference keys
 * into AnchorPreferences.
 */
package com.alnedex.hmreader.app.biz.book.anchor.data.local;

import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VirtualAnchorLocal {


    /**
     * The caller's tag is passed through unchanged so downstream stages can tell a local result
     * apart; null data becomes errorType 3, and an exception thrown by readAnchor reaches
     * subscribers as an Rx error.
     */
    public static Observable<DTO<VirtualAnchorData>> loadAnchor(final Object tag) {
        return Observable.create(new ObservableOnSubscribe<DTO<VirtualAnchorData>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<VirtualAnchorData>> emitter) throws Exception {
                VirtualAnchorData data = readAnchor();
                DTO dto = new DTO().setTag(tag);
                if (data == null) {
                    dto.errorType = 3;
                } else {
                    dto.errorType = 0;
                    dto.setData(data);
                }
                RxUtils.onNextAndComplete(emitter, dto);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Boolean> saveAnchorJson(final String anchorJson) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Blank input emits false and leaves the new and the legacy stored values
                // untouched.
                if (StringUtils.isBlank(anchorJson)) {
                    RxUtils.onNextAndComplete(emitter, false);
                    return;
                }
                AnchorPreferences.getInstance().setVirtualAnchor(anchorJson);
                // Legacy keys are cleared after each successful write so that a later migration
                // cannot bring back older data over this value.
                PreferenceUtils.getInstance().remove("key.result.virtual.anchor");
                PreferenceUtils.getInstance().remove("key.result.virtual.anchor.time");
                RxUtils.onNextAndComplete(emitter, true);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    public static VirtualAnchorData readAnchor() {
        String virtualStr = AnchorPreferences.getInstance().getVirtualAnchor();
        // While the new store is empty, the legacy value is copied over and its keys removed. This
        // repeats on every read until a value is stored, and a null legacy value is still passed
        // to setVirtualAnchor.
        if (StringUtils.isEmpty(virtualStr)) {
            // 迁移旧存储位置中的数据
            virtualStr = PreferenceUtils.getInstance().getString("key.result.virtual.anchor");
            AnchorPreferences.getInstance().setVirtualAnchor(virtualStr);
            PreferenceUtils.getInstance().remove("key.result.virtual.anchor");
            PreferenceUtils.getInstance().remove("key.result.virtual.anchor.time");
        }
        // Gson returns null for a null or empty string, so a missing value yields null, while
        // malformed JSON throws.
        return new Gson().fromJson(virtualStr, VirtualAnchorData.class);
    }



}
