/*
 * Keeps the user's discount info in a process-wide singleton and serves it either as an Observable
 * or through a DiscountCallback. Both paths ask UserModuleImpl.needQuery, passing the refresh
 * flag, the last successful query time and the current value, whether to go to the network. A
 * successful fetch replaces discountInfo and stamps lastQueryTime. A failed fetch still returns
 * the old value when one exists, and reports an error only when nothing is cached.
 */
package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl;
import com.alnedex.hmreader.app.biz.user.pay.callback.DiscountCallback;
import com.alnedex.hmreader.app.biz.user.pay.purchase.DiscountQuery;
import com.alnedex.hmreader.app.biz.user.vip.data.remote.VipRemoteApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public class DiscountManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    public static DiscountManager instance;

    /**
     * Epoch milliseconds of the last successful fetch; it stays 0 until the first success.
     */
    private long lastQueryTime = 0L;
    /**
     * Only a successful fetch assigns this; failures never overwrite it.
     */
    private DiscountInfo discountInfo;

    private DiscountManager() {
    }

    public final static DiscountManager getInstance() {
        if (instance == null) {
            synchronized (DiscountManager.class) {
                if (instance == null) {
                    instance = new DiscountManager();
                }
            }
        }
        return instance;
    }

    /**
     * needQuery is checked at subscription time, so each subscriber decides afresh. Every path
     * emits exactly one DTO tagged with socialTag and then completes; a thrown fetch error becomes
     * a type-3 DTO instead of onError.
     */
    public Observable<DTO<DiscountInfo>> queryDiscountInfo(final boolean refresh, final Object socialTag) {
        return Observable.create(new ObservableOnSubscribe<DTO<DiscountInfo>>() {
            @Override
            public void subscribe(final ObservableEmitter<DTO<DiscountInfo>> emitter) throws Exception {
                boolean needFetch = UserModuleImpl.needQuery(refresh, lastQueryTime, discountInfo);
                if (!needFetch) {
                    DTO<DiscountInfo> dto = new DTO<DiscountInfo>(0).setData(discountInfo).setTag(socialTag);
                    RxUtils.onNextAndComplete(emitter, dto);
                } else {
                    VipRemoteApi.fetchDiscountObservable(socialTag).subscribe(new Consumer<ResultDto<DiscountInfo>>() {
                        @Override
                        public void accept(ResultDto<DiscountInfo> vipStatusResultDto) throws Exception {
                            if (vipStatusResultDto.success()) {
                                discountInfo = vipStatusResultDto.data;
                                lastQueryTime = System.currentTimeMillis();
                                DTO<DiscountInfo> dto = new DTO<DiscountInfo>(0).setData(discountInfo).setTag(socialTag);
                                RxUtils.onNextAndComplete(emitter, dto);
                            } else if (discountInfo != null) {
                                DTO<DiscountInfo> dto = new DTO<DiscountInfo>(0).setData(discountInfo).setTag(socialTag);
                                RxUtils.onNextAndComplete(emitter, dto);
                            } else {
                                // Nothing is cached, so the failure's information is passed on
                                // through copyExtInfo.
                                DTO<DiscountInfo> dto = vipStatusResultDto.copyExtInfo();
                                RxUtils.onNextAndComplete(emitter, dto);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A thrown error becomes type 3 with the throwable attached and
                            // business code "-9999".
                            DTO<DiscountInfo> dto = new DTO<>(3);
                            dto.setTag(socialTag).setExp(throwable).setBusiError("-9999", "请求折扣信息失败");
                            RxUtils.onNextAndComplete(emitter, dto);
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns the CallHandler from DiscountQuery only when a fetch is needed; a cache hit returns
     * null, so callers must null-check it. Cached and stale results reach the callback through a
     * UI-thread post, while a fresh success is passed on directly from DiscountQuery's callback.
     */
    public CallHandler queryDiscount(boolean sync, final DiscountCallback discountCallback) {
        boolean needQuery = UserModuleImpl.needQuery(sync, lastQueryTime, discountInfo);
        if (needQuery) {
            DiscountCallback daoDiscountCallback = new DiscountCallback() {
                @Override
                public void onSuccess(DiscountInfo discountInfo) {
                    // The qualified this is needed because the parameter discountInfo hides the
                    // field.
                    DiscountManager.this.discountInfo = discountInfo;
                    lastQueryTime = System.currentTimeMillis();
                    if (discountCallback != null) {
                        discountCallback.onSuccess(discountInfo);
                    }
                }

                @Override
                public void onFailed(IflyException exception) {
                    // Stale data is reported as success rather than passing the error on.
                    if (DiscountManager.this.discountInfo != null) {
                        notifyDiscount(discountCallback);
                    } else {
                        notifyDiscountError(discountCallback, exception);
                    }
                }
            };
            DiscountQuery discountQuery = new DiscountQuery(daoDiscountCallback);
            return discountQuery.queryDiscount();
        } else {
            notifyDiscount(discountCallback);
        }
        return null;
    }

    /**
     * The runnable reads discountInfo when it runs, not when it is posted, so a newer value set in
     * between is what the callback sees.
     */
    private void notifyDiscount(final DiscountCallback discountCallback) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (discountCallback != null) {
                    discountCallback.onSuccess(discountInfo);
                }
            }
        });
    }

    private void notifyDiscountError(final DiscountCallback discountCallback, final IflyException exception) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (discountCallback != null) {
                    discountCallback.onFailed(exception);
                }
            }
        });
    }

    /**
     * Returns the cached value without any query; it is null until a fetch has succeeded.
     */
    public DiscountInfo getDiscountInfo() {
        return discountInfo;
    }
}
