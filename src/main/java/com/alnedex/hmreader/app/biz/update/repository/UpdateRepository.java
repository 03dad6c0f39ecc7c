/*
 * Resolves update info in three tiers: the in-memory UpdateCache, then the server through
 * AppApi.checkAppUpdate, then the copy saved in preferences by UpdatePrefs. The first stage wraps
 * the memory cache in a DTO; the first flatMap passes a successful one on and otherwise queries
 * the server; the second flatMap stores fresh server data and falls back to preferences on
 * failure. Each subscription emits exactly one DTO.
 */
package com.alnedex.hmreader.app.biz.update.repository;

import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.repository.cache.UpdateCache;
import com.alnedex.hmreader.app.biz.update.repository.prefs.UpdatePrefs;
import com.alnedex.hmreader.app.biz.update.repository.remote.AppApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class UpdateRepository {

    public Observable<DTO<UpdateMsg>> fetchUpdateMsg() {
        return Observable.create(new ObservableOnSubscribe<DTO<UpdateMsg>>() {
                    @Override
                    public void subscribe(ObservableEmitter<DTO<UpdateMsg>> emitter) throws Exception {
                        UpdateMsg cachedMsg = UpdateCache.getCachedMsg();
                        // A cache miss is emitted as a DTO built with 3 and tag 0; a hit is built
                        // with 0, the cached data and tag 1.
                        if (cachedMsg == null) {
                            RxUtils.onNextAndComplete(emitter, new DTO<UpdateMsg>(3).setTag(0));
                        } else {
                            RxUtils.onNextAndComplete(emitter, new DTO<UpdateMsg>(0).setData(cachedMsg).setTag(1));
                        }
                    }
                }).flatMap(new Function<DTO<UpdateMsg>, ObservableSource<ResultDto<UpdateMsg>>>() {
                    @Override
                    public ObservableSource<ResultDto<UpdateMsg>> apply(DTO<UpdateMsg> dto) throws Exception {
                        if (dto.success()) {
                            // A cache hit skips the network and is converted so both branches feed
                            // the next stage the same ResultDto type.
                            return Observable.just(ResultDto.fromDto(dto));
                        } else {
                            return AppApi.checkAppUpdate(3);
                        }
                    }
                }).flatMap(new Function<ResultDto<UpdateMsg>, ObservableSource<DTO<UpdateMsg>>>() {
                    @Override
                    public ObservableSource<DTO<UpdateMsg>> apply(ResultDto<UpdateMsg> resultDto) throws Exception {
                        Observable<DTO<UpdateMsg>> observable;
                        if (resultDto.success()) {
                            // Only a result fetched from the server (tag 3) is persisted and kept in memory
                            if ((int) resultDto.tag == 3) {
                                // The save is started without waiting; UpdatePrefs runs it on the
                                // io scheduler, and the raw body is stored whole so loadUpdateMsg
                                // can later read its "data" object.
                                UpdatePrefs.saveUpdateMsg(resultDto.rawBody).subscribe();
                                UpdateCache.setCachedMsg(resultDto.data);
                            }
                            // A cache hit (tag 1) reaches this line without being saved again and
                            // is only copied back to a DTO.
                            observable = Observable.just(resultDto.copy());
                        } else {
                            // On failure the stored preference copy is emitted with tag 2; if that
                            // is also missing, the caller gets the "-9999" error DTO from
                            // UpdatePrefs.
                            observable = UpdatePrefs.loadUpdateMsg(2);
                        }
                        return observable;
                    }
                });
    }
}
