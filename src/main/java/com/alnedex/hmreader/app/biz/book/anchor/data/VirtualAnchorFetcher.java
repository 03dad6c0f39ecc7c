/*
 * Resolves virtual anchor data through one Rx pipeline that tries three sources in order: the
 * in-memory holder, then the network, then local preferences. Each stage wraps its outcome in a
 * DTO or ResultDto whose tag records the source (1 memory, 3 network, 2 local), and later stages
 * read that tag to decide on side effects. A network success refreshes both the memory holder and
 * the local store, while a local success refreshes only the memory holder. Work starts on io
 * schedulers and the result is delivered on the Android main thread.
 */
package com.alnedex.hmreader.app.biz.book.anchor.data;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.anchor.data.cache.VirtualAnchorHolder;
import com.alnedex.hmreader.app.biz.book.anchor.data.local.VirtualAnchorLocal;
import com.alnedex.hmreader.app.biz.book.anchor.data.remote.VirtualAnchorRemote;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class VirtualAnchorFetcher {

    /**
     * 依次尝试内存缓存(tag 1)、网络(tag 3)、本地存储(tag 2)获取主播数据
     */
    public Observable<DTO<VirtualAnchorData>> fetchAnchor() {
        return Observable.create(new ObservableOnSubscribe<DTO<VirtualAnchorData>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<VirtualAnchorData>> emitter) throws Exception {
                VirtualAnchorData virtualAnchorData = VirtualAnchorHolder.getCached();
                DTO dto = new DTO().setTag(1);
                // Cached data that exists but whose support() is false counts as a miss (errorType
                // 3), so the chain goes on to the network instead of returning it.
                if (virtualAnchorData == null || !virtualAnchorData.support()) {
                    dto.setErrorType(3);
                } else {
                    dto.setData(virtualAnchorData).setErrorType(0);
                }
                RxUtils.onNextAndComplete(emitter, dto);
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return checkResult((DTO) o);
            }

            public ObservableSource<ResultDto<VirtualAnchorData>> checkResult(DTO<VirtualAnchorData> dto) throws Exception {
                // A memory hit is turned into a ResultDto so the next stage handles memory and
                // network results as one type; a miss is replaced by the remote request tagged 3.
                return dto.success() ? Observable.just(ResultDto.fromDto(dto)) : VirtualAnchorRemote.fetchRemoteAnchor(Integer.valueOf(3));
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return resolveResult((ResultDto) o);
            }

            public ObservableSource<DTO<VirtualAnchorData>> resolveResult(ResultDto<VirtualAnchorData> result) throws Exception {
                Observable<DTO<VirtualAnchorData>> observable;
                if (result.success()) {
                    // 网络获取成功时更新缓存与本地存储
                    if (((Integer) result.tag).intValue() == 3) {
                        // Pruning runs before the cache is replaced and compares the fresh data
                        // with what readAnchor returns from local storage; readAnchor may itself
                        // move data out of legacy preference keys.
                        VirtualAnchorHelper.removeStaleAnchors(result.data, VirtualAnchorLocal.readAnchor());
                        VirtualAnchorHolder.setCached(result.data);
                        // The save is subscribed without handlers and not awaited, so the emission
                        // below does not wait for the write to finish.
                        VirtualAnchorLocal.saveAnchorJson(result.rawBody).subscribe();
                    }
                    observable = Observable.just(result.copy());
                } else {
                    // A failed remote result, including one that the remote layer made from
                    // unusable data, ends up here; loadAnchor reports a local miss as errorType 3
                    // rather than as an Rx error.
                    observable = VirtualAnchorLocal.loadAnchor(Integer.valueOf(2));
                }
                return observable;
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return cacheIfNeeded((DTO) o);
            }

            public ObservableSource<DTO<VirtualAnchorData>> cacheIfNeeded(DTO<VirtualAnchorData> dto) throws Exception {
                // Only local hits (tag 2) are copied into memory here because network hits were
                // cached in the previous stage, so the next fetchAnchor call can return from
                // memory.
                if (dto.success() && ((Integer) dto.tag).intValue() == 2) {
                    VirtualAnchorHolder.setCached(dto.data);
                }
                return Observable.just(dto);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


}
