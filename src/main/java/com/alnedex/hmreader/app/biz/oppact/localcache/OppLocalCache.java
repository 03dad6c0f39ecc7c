/*
 * Stores the operation-position list on disk as Gson JSON under the preference key
 * "operation_position_data", and reads it back. OppRemoteApi.loadCachedOppList reads the same key.
 * Both methods build a cold Observable, so nothing is read or written until something subscribes.
 * The preference access runs on the io scheduler and the result is delivered on the Android main
 * thread. Each Observable emits exactly one item and then completes, even when parsing or
 * serialising fails.
 */
package com.alnedex.hmreader.app.biz.oppact.localcache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.oppact.domain.Opp;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 本地缓存，同步运营位数据至本地磁盘
 */
public class OppLocalCache {

    /**
     * Resolves to a DTO tagged with the caller's tag. A usable list gives error type 0 with the
     * list as data; anything else gives error type 3 with no data.
     */
    public static Observable<DTO<List<Opp>>> loadFromLocal(final Object tag) {
        Logging.d("IOppModule", "从本地缓存中获取运营位数据");
        Observable<DTO<List<Opp>>> rxObservable = Observable.create(new ObservableOnSubscribe<DTO<List<Opp>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<Opp>>> emitter) throws Exception {
                String jsonStr = PreferenceUtils.getInstance().getString("operation_position_data", "");
                // Stays null when the key is absent, the stored string is blank, or Gson throws,
                // so all three cases fall into the error-type-3 branch below.
                List<Opp> opps = null;
                if (StringUtils.isNotBlank(jsonStr)) {
                    try {
                        Type t = new TypeToken<List<Opp>>(){}.getType();
                        opps = new Gson().fromJson(jsonStr, t);
                    } catch (Throwable e) {
                        ExceptionHandler.handle(e);
                    }
                }
                DTO<List<Opp>> dto = new DTO<>();
                // A stored "[]" parses to an empty list rather than null, and it is also reported
                // as error type 3.
                if(ListUtils.isEmpty(opps)){
                    dto.setTag(tag).setErrorType(3);
                }else{
                    dto.setTag(tag).setErrorType(0).setData(opps);
                }
                RxUtils.onNextAndComplete(emitter, dto);
            }
        });
        return rxObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null or empty list deletes the key rather than writing "[]", so a later loadFromLocal
     * reports error type 3 for it too.
     */
    public static Observable<RxVoid> saveToLocal(final List<Opp> opps) {
        Logging.d("IOppModule", "更新本地缓存中的运营位数据");
        Observable<RxVoid> rxObservable = Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                if (ListUtils.isEmpty(opps)) {
                    PreferenceUtils.getInstance().remove("operation_position_data");
                } else {
                    String jsonStr = null;
                    try {
                        jsonStr = new Gson().toJson(opps);
                    } catch (Throwable e) {
                        ExceptionHandler.handle(e);
                    }
                    // If serialisation threw, jsonStr is still null, so the previously stored
                    // value is left unchanged.
                    if (StringUtils.isNotBlank(jsonStr)) {
                        PreferenceUtils.getInstance().putString("operation_position_data", jsonStr);
                    }
                }
                // The RxVoid is emitted whether or not anything was written, so subscribers only
                // learn that the attempt finished.
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        });
        return rxObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
