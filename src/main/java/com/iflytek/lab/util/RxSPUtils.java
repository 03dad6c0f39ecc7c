/*
 * Wraps each SharedPreferences read, write and remove in an RxJava Observable whose body runs only
 * when subscribed, so the disk access happens on whatever scheduler the caller subscribes on.
 * Every method builds its Observable with Observable.create and passes one result to
 * RxUtils.onNextAndComplete: writes pass the Boolean returned by Editor.commit(), reads pass the
 * stored value or the given default, and remove passes the RxVoid instance. Nothing is cached, so
 * subscribing twice to the same Observable repeats the read or write, and an exception thrown
 * inside the body reaches the subscriber through onError rather than the caller.
 */
package com.iflytek.lab.util;

import android.content.SharedPreferences;

import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 基于 RxJava 封装的 SharedPreferences 访问工具
 */
public class RxSPUtils {

    /**
     * Writes one string with commit(), which blocks until the write finishes and returns whether
     * it was persisted; that Boolean is what subscribers receive. On Android a null value is
     * treated like remove, so a later getString on the key returns its default.
     */
    public Observable<Boolean> putString(final SharedPreferences sharedPreferences, final String key, final String value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(key, value);
                RxUtils.onNextAndComplete(emitter, edit.commit());
            }
        });
    }

    /**
     * Uses an empty string as the default, so a missing key and a stored empty string both emit
     * ""; the three-argument overload is needed when the two must be told apart.
     */
    public Observable<String> getString(final SharedPreferences sharedPreferences, final String key) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, sharedPreferences.getString(key, ""));
            }
        });
    }

    /**
     * The null check runs at call time, before any subscription, because RxJava 2 does not allow a
     * null item to be emitted; otherwise a null default would fail only later, inside subscribe,
     * when the key is missing.
     */
    public Observable<String> getString(final SharedPreferences sharedPreferences, final String key, final String defvalue) {
        if (defvalue == null) {
            throw new NullPointerException("不支持传递null");
        }
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, sharedPreferences.getString(key, defvalue));
            }
        });
    }

    /**
     * Same pattern as putString: commit() runs when subscribed and its success flag is emitted.
     */
    public Observable<Boolean> putBoolean(final SharedPreferences sharedPreferences, final String key, final boolean value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(key, value);
                RxUtils.onNextAndComplete(emitter, editor.commit());
            }
        });
    }

    /**
     * SharedPreferences does not convert between stored types, so reading this key later with
     * getInt or getBoolean throws ClassCastException, which the read methods here pass to onError.
     */
    public Observable<Boolean> putFloat(final SharedPreferences sharedPreferences, final String key, final float value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putFloat(key, value);
                RxUtils.onNextAndComplete(emitter, editor.commit());
            }
        });
    }

    /**
     * 获取 Preferences 中的 float 值
     *
     * @param sharedPreferences SharedPreferences 实例
     * @param key               preference 的 key
     * @param defaultValue      不存在时的默认返回值
     */
    public Observable<Float> getFloat(final SharedPreferences sharedPreferences, final String key, final float defaultValue) {
        return Observable.create(new ObservableOnSubscribe<Float>() {
            @Override
            public void subscribe(ObservableEmitter<Float> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, sharedPreferences.getFloat(key, defaultValue));
            }
        });
    }

    /**
     * Defaults to false, so a missing key and a stored false cannot be told apart.
     */
    public Observable<Boolean> getBoolean(final SharedPreferences preferences, final String key) {
        return getBoolean(preferences, key, false);
    }

    /**
     * 获取 Preferences 中的 boolean 值
     *
     * @param sharedPreferences SharedPreferences 实例
     * @param key               preference 的 key
     * @param defValue          不存在时的默认返回值
     */
    public Observable<Boolean> getBoolean(final SharedPreferences sharedPreferences, final String key, final boolean defValue) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, sharedPreferences.getBoolean(key, defValue));
            }
        });
    }

    public Observable<Boolean> putInt(final SharedPreferences sharedPreferences, final String key, final int value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(key, value);
                RxUtils.onNextAndComplete(emitter, editor.commit());
            }
        });
    }

    public Observable<Integer> getInt(final SharedPreferences sharedPreferences, final String key, final int defValue) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, sharedPreferences.getInt(key, defValue));
            }
        });
    }

    public Observable<Boolean> putLong(final SharedPreferences sharedPreferences, final String key, final long value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(key, value);
                RxUtils.onNextAndComplete(emitter, editor.commit());
            }
        });
    }

    public Observable<Long> getLong(final SharedPreferences sharedPreferences, final String key, final long defValue) {
        return Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, sharedPreferences.getLong(key, defValue));
            }
        });
    }

    /**
     * 移除 Preferences 中指定 key 的数据
     *
     * @param sharedPreferences SharedPreferences 实例
     * @param key               preference 的 key
     */
    public Observable<RxVoid> remove(final SharedPreferences sharedPreferences, final String key) {
        return Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                // apply() queues the disk write and returns nothing, so unlike the put methods the
                // emitted item only signals that the in-memory removal was made, not that it
                // reached storage.
                sharedPreferences.edit().remove(key).apply();
                // An item is emitted because RxJava 2 cannot emit null; subscribers only learn
                // that the removal ran.
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        });
    }

}
