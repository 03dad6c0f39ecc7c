/*
 * Parses and produces JSON with one lazily created, shared Gson instance, returning the work as
 * Observables that run on the Schedulers.io() pool. fromJson turns a null parse result into
 * RxNoResultException and reports every exception through RxUtils.onError. toJson hands a null
 * object straight to RxUtils.createNull with an empty string, and otherwise serialises on
 * subscription.
 */
package com.iflytek.lab.util;

import com.google.gson.Gson;
import com.iflytek.lab.util.rx.RxNoResultException;
import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;

public class RxGsonHelper {

    private static Gson gson;


    /**
     * The lock is taken only while gson is still null. The inner check stops two threads that both
     * saw null from each building an instance.
     */
    private static Gson getGson() {
        if (gson == null) {
            synchronized (RxGsonHelper.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }

    /**
     * 将json格式数据解析为对应的jsonBean 格式：List&lt;String&gt;类型时，通过以下方式解析： {@link TypeToken} <code>
     * Type type = new TypeToken&lt;List&lt;String&gt;&gt;() {}.getType();</code>
     *
     * @param <T>
     * @param json     json 数据
     * @param typeOfT  java对象类型
     * @return
     */
    public static final <T> Observable<T> fromJson(final String json, final Type typeOfT) {
        return Observable.create(new ObservableOnSubscribe<T>() {

            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    T ret = getGson().fromJson(json, typeOfT);
                    // A null ret covers null, empty and whitespace-only input alike, so none
                    // of them is passed to onNextAndComplete.
                    if (ret == null) {
                        throw RxNoResultException.getInstance();
                    } else {
                        RxUtils.onNextAndComplete(emitter, ret);
                    }
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }

        }).subscribeOn(Schedulers.io());
    }


    /**
     * 将java对象转换为json格式数据
     *
     * @param <T>
     * @param object java对象
     *
     * @return json数据
     */
    public static final <T> Observable<String> toJson(final T object) {
        // A null object never reaches Gson. This branch returns without building an io-scheduled
        // source.
        if (object == null) {
            return RxUtils.createNull("");
        } else {

            return Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    try {
                        String ret = getGson().toJson(object);
                        // A null serialisation result is replaced by an empty string, and any
                        // Throwable from Gson is routed to RxUtils.onError.
                        RxUtils.onNextAndComplete(emitter, ret == null ? "" : ret);
                    } catch (Throwable e) {
                        RxUtils.onError(emitter, e);
                    }
                }
            }).subscribeOn(Schedulers.io());
        }

    }
}
