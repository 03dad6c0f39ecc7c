/*
 * Sends a book request with caller-supplied parameters and reports the outcome to an optional
 * listener: success calls onRefresh and failure calls onCancel.
 */
package com.alnedex.hmreader.app.biz.shelf.sync;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.shelf.callback.ActionListener;
import com.alnedex.hmreader.app.biz.shelf.repository.book.BookShelfModel;

import java.util.Map;

public class ShelfRefresher {

    private BookShelfModel repository;
    /**
     * May be null; each callback checks it first, so the refresher also runs with no listener.
     */
    private ActionListener listener;

    public ShelfRefresher(ActionListener listener) {
        this.listener = listener;
        this.repository = new BookShelfModel();
    }

    public void refresh(Map<String, Object> params) {
        // The response data is not read; only success or failure decides which listener method
        // runs.
        repository.postBookRequest(params, new ActionCallback() {
            @Override
            public void onResponse(Object data) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }

            @Override
            public void onFailure(IflyException e) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }


}
