/*
 * Supplies the current discount information. It serves the copy held by DiscountManager when that
 * copy is recent, and otherwise fetches it with a GET request. queryDiscount chooses between the
 * two paths using the static lastQueryTime, which every instance shares and which is set only
 * after a non-null server response. Both paths deliver through the callback on the UI thread via
 * Dispatch.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.pay.callback.DiscountCallback;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.Date;

import okhttp3.Call;

public class DiscountQuery {
    /**
     * Epoch milliseconds of the last non-null discount response. It stays zero until one arrives,
     * which sends the first query to the network.
     */
    public static long lastQueryTime = 0L;
    private DiscountCallback callback;

    public DiscountQuery(DiscountCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when the cached data is used and the result is posted directly, so callers must
     * accept a null handler.
     */
    public CallHandler queryDiscount() {
        CallHandler callHandler = null;
        boolean needRequest = true;
        final DiscountInfo discountInfo = DiscountManager.getInstance().getDiscountInfo();
        long now = System.currentTimeMillis();
        // Reuse the cached discount if it was fetched less than 30 minutes ago on the same day
        if (now - lastQueryTime < 30 * 60 * 1000 && discountInfo != null) {
            Date lastDate = new Date(lastQueryTime);
            Date nowDate = new Date(now);
            // Compares the year, month and Date.getDay() values of the two timestamps using the
            // deprecated Date getters. Any mismatch leaves needRequest true.
            if (lastDate.getYear() == nowDate.getYear() && lastDate.getMonth() == nowDate.getMonth() && lastDate.getDay() == nowDate.getDay()) {
                needRequest = false;
            }
        }
        if (needRequest) {
            callHandler = requestDiscount();
        } else {
            Runnable postRunnable = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(discountInfo);
                    }
                }
            };
            // The cached object was captured at the start of the call, so if DiscountManager is
            // given a different object before the post runs, the callback still receives the
            // earlier one.
            Dispatch.getInstance().postByUIThread(postRunnable);
        }
        return callHandler;
    }


    private CallHandler requestDiscount() {
        ActionCallback<DiscountInfo> actionCallback = new ActionCallback<DiscountInfo>() {
            @Override
            public void onResponse(DiscountInfo response) {
                handleDiscount(response);
            }

            // A null body is replaced by an empty DiscountInfo, so the caller still gets
            // onSuccess. lastQueryTime stays unchanged, so the next query requests again.
            public void handleDiscount(DiscountInfo discountInfo) {
                if (discountInfo == null) {
                    discountInfo = new DiscountInfo();
                    deliverDiscount(discountInfo);
                } else {
                    lastQueryTime = System.currentTimeMillis();
                    deliverDiscount(discountInfo);
                }
            }

            @Override
            public void onFailure(IflyException e) {
                deliverError(e);
            }
        };
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getVipDiscountUrl())
                .setDataNodeName("data")
                .setCallback(actionCallback);
        Call call = RequestManager2.getInstance().enqueueRequest(request);
        return new NetworkHandler(call);
    }

    private void deliverDiscount(final DiscountInfo discountInfo) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(discountInfo);
                }
            }
        });
    }

    private void deliverError(final IflyException e) {
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }
}
