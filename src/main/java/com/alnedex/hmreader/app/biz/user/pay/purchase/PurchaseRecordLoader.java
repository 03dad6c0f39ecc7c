/*
 * Downloads every purchase record of a paid book page by page and replaces that book's locally
 * stored records with the full set. loadPurchaseRecords creates one ActionCallback that holds the
 * paging state and the accumulated list. requestPurchaseRecords resolves the user id and enqueues
 * each page request with that same callback. After each page the callback either asks for the next
 * page or, on a short page, saves and reports the records. The view hears onStart only for the
 * first page.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.PurchaseRecordParser;
import com.alnedex.hmreader.app.biz.user.QueryCallback;
import com.alnedex.hmreader.app.biz.user.pay.callback.PurchaseRecordCallback;
import com.alnedex.hmreader.app.biz.user.pay.order.PurchaseRecordManager;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PurchaseRecordLoader {
    private PurchaseRecordCallback view;

    public PurchaseRecordLoader(PurchaseRecordCallback callback) {
        this.view = callback;
    }

    public void loadPurchaseRecords(final Book book) {
        // A null book or a free book makes no request and only logs.
        if (null != book && !book.isFree()) {
            ActionCallback actionCallback = new ActionCallback<List<PurchaseRecordInfo>>() {
                // These fields live in the single callback instance reused for every page, so they
                // carry the paging state across all requests of one load.
                private int pageNum = 1;
                private int pageSize = 100;
                private boolean lastPage;
                private List<PurchaseRecordInfo> records = new ArrayList<>();

                @Override
                public void onResponse(List<PurchaseRecordInfo> response) {
                    handleRecords(response);
                }

                @Override
                public void onStart() {
                    // Later pages also trigger onStart, but only the first one reaches the view.
                    if (view != null && pageNum == 1) {
                        view.onStart();
                    }
                }

                public void handleRecords(List<PurchaseRecordInfo> purchaseRecordInfos) {
                    Logging.d("beta_dev", "purchaseRecordInfos == " + purchaseRecordInfos.toString());
                    for (PurchaseRecordInfo info : purchaseRecordInfos) {
                        info.setBookId(book.bookId);
                        // The parsed rows are given the book id and the manager's current user id
                        // before being kept.
                        info.setUserId(PurchaseRecordManager.getInstance().getCurrentUserId());
                    }
                    // Example with 250 records: pages of 100, 100 and 50 make three requests and
                    // end with 250 saved. With exactly 200 records, the third request returns an
                    // empty page, which also ends the loop.
                    records.addAll(purchaseRecordInfos);

                    // A short page is the last one; otherwise keep fetching the next page
                    if (purchaseRecordInfos.size() < pageSize) {
                        lastPage = true;
                        saveRecords(book.bookId, records);
                        if (view != null) {
                            view.onSuccess(records);
                        }
                    } else {
                        lastPage = false;
                        // pageNum is incremented before the request, so the field matches the page
                        // being fetched. The returned handler is not kept.
                        requestPurchaseRecords(book.bookId, ++pageNum, pageSize, this);
                        Logging.d("alpha_dev", "pageNum : " + pageNum);
                    }
                }

                @Override
                public void onFailure(IflyException e) {
                    // Code 8000 after at least one page is treated as the end of the data, so the
                    // records gathered so far are saved and reported. The view is then sent
                    // onEmpty, as on every failure.
                    if ("8000".equals(e.getCode())) {
                        lastPage = true;
                        if (pageNum > 1) {
                            saveRecords(book.bookId, records);
                            if (view != null) {
                                view.onSuccess(records);
                            }
                        }
                    }
                    lastPage = true;
                    if (view != null) {
                        view.onEmpty();
                    }
                }

                @Override
                public void onFinish() {
                    if (view != null) {
                        // onFinish also fires after pages that led to another request, so onEnd is
                        // held back until lastPage is set.
                        if (lastPage) {
                            view.onEnd();
                        }
                    }
                }
            };
            requestPurchaseRecords(book.bookId, 1, 100, actionCallback);
            Logging.d("alpha_dev", "pageNum : 1");
        } else {
            Logging.e("alpha_dev", "book is null or book is free");
        }
    }

    /**
     * Deletes the book's stored records before saving the new list, so the local set matches the
     * latest full download.
     */
    private void saveRecords(String bookId, List<PurchaseRecordInfo> records) {
        PurchaseRecordManager.getInstance().deletePurchaseRecords(bookId);
        PurchaseRecordManager.getInstance().saveAll(records);
    }

    private CallHandler requestPurchaseRecords(final String bookId, final int pageNum, final int pageSize, final ActionCallback<List<PurchaseRecordInfo>> callback) {
        QueryCallback queryCallback = new QueryCallback() {
            @Override
            public CallHandler startQuery(String userId) {
                HttpRequest request = HttpRequest.create()
                        .useGet()
                        .setUrl(UrlConfig.getSingleConsumeRecordUrl())
                        .addParam("bookId", bookId)
                        .addParam("pageNum", pageNum)
                        .addParam("pageSize", pageSize)
                        .setDataNodeName("costList")
                        .setParser(PurchaseRecordParser.class)
                        .setCallback(callback);
                Call call = RequestManager2.getInstance().enqueueRequest(request);
                return new NetworkHandler(call);
            }

            @Override
            public void onQueryError(IflyException iflyException) {
                // A failure to resolve the user id is reported through the same callback as a
                // network failure, followed by onFinish.
                if (callback != null) {
                    callback.onFailure(iflyException);
                    callback.onFinish();
                }
            }
        };
        return ModuleRegistry.getUserModule().queryNeedUserId(queryCallback);
    }
}
