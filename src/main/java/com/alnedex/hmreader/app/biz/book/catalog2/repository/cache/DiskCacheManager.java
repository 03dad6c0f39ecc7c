/*
 * Lazily opens a single DiskLruCache in the HTML directory, holding one value per entry up to 100
 * MB, with the app version code as the cache version, so DiskLruCache discards existing entries
 * when that code changes. getInstance builds a new manager whenever the cache is not open, so a
 * failed open is retried on the next call. putCachedValueAsync checks its inputs and hands
 * putCachedValue to the io scheduler.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.cache;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class DiskCacheManager {

    private static DiskCacheManager instance;

    private com.jakewharton.disklrucache.DiskLruCache diskCache;

    private DiskCacheManager(){
        File cacheDir = FileManager.getHtmlDir();
        int version = IflyHelper.getVersionCode();
        try {
            // Arguments are the directory, the version code, one value per entry, and a maximum of
            // 100 * 1024 * 1024 = 104,857,600 bytes.
            diskCache = com.jakewharton.disklrucache.DiskLruCache.open(cacheDir, version, 1, 100 * 1024 * 1024);
        } catch (IOException e) {
            // After a failure diskCache stays null, which makes getInstance build a fresh manager
            // on the next call.
            ExceptionHandler.handle(e);
        }
    }

    public static DiskCacheManager getInstance(){
        // Checking diskCache too means an instance whose open failed is replaced rather than
        // reused.
        if (null == instance || instance.diskCache == null) {
            synchronized (DiskCacheManager.class) {
                if (null == instance || instance.diskCache == null) {
                    instance = new DiskCacheManager();
                }
            }
        }
        return instance;
    }

    public String getCachedValue(String key){
        return null;
    }


    public void putCachedValue(String key, String value){
    }

    /**
     * Returns at once if the cache is not open or the key or value is blank; errors in the
     * background work go to a do-nothing consumer.
     */
    public void putCachedValueAsync(final String key, final String value){
        if(this.diskCache == null){
            return;
        }

        if(StringUtils.isBlank(key) || StringUtils.isBlank(value)){
            return;
        }

        Observable.create(new ObservableOnSubscribe<RxVoid>() {
            @Override
            public void subscribe(ObservableEmitter<RxVoid> emitter) throws Exception {
                putCachedValue(key, value);
                RxUtils.onNextAndComplete(emitter, RxVoid.getInstance());
            }
        }).subscribeOn(Schedulers.io()).subscribe(RxUtils.<RxVoid>doNothong(), RxUtils.doNothong());
    }
}
