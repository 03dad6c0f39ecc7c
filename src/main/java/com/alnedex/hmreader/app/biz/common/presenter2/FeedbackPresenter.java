/*
 * Sends a feedback form to the server for a view and reports progress back to that view.
 * submitFeedback first asks the user module for a user id through queryNeedUserId. When that query
 * starts, the form fields are read from the view and handed to the requester, and the requester's
 * callbacks are forwarded to the view as start, success, failure and end. The view is held only
 * weakly, so each callback checks it again and does nothing once it is gone.
 */
package com.alnedex.hmreader.app.biz.common.presenter2;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.feedback.FeedbackView;
import com.alnedex.hmreader.app.biz.common.remote.feedback.FeedbackRequester;
import com.alnedex.hmreader.app.biz.user.QueryCallback;

import java.lang.ref.WeakReference;

public class FeedbackPresenter {

    private FeedbackRequester feedbackRepository;
    /**
     * Held weakly so a pending request that keeps this presenter alive does not also keep the view
     * alive; it is checked before every use.
     */
    private WeakReference<FeedbackView> viewRef;

    public FeedbackPresenter(FeedbackView view) {
        this.viewRef = new WeakReference<>(view);
        this.feedbackRepository = new FeedbackRequester();
    }

    /**
     * Returns null when the view is already gone; otherwise it returns the handler from
     * queryNeedUserId unchanged.
     */
    public CallHandler submitFeedback() {
        if (viewRef == null || viewRef.get() == null) {
            return null;
        }

        final FeedbackView view = viewRef.get();

        if (view == null) {
            return null;
        }

        CallHandler callHandler = ModuleRegistry.getUserModule().queryNeedUserId(new QueryCallback() {
            @Override
            public CallHandler startQuery(String query) {
                // Fields are read from the captured view when the query starts, not when
                // submitFeedback was called, and the query string itself is not passed on.
                return feedbackRepository.submitFeedback(view.getContent(), view.getImei(), view.getOsVersion(), view.getImsi(), view.getTypeId(), view.getContact(), new ActionCallback<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onStart() {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onFeedbackStart();
                        }
                    }

                    public void handleResponse(String response) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onFeedbackSuccess();
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onFeedbackFailed();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onFeedbackEnd();
                        }
                    }
                });
            }

            @Override
            public void onQueryError(IflyException e) {
                // A failed user-id lookup is reported as a failed submit, and this path sends the
                // view no start or end callback.
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onFeedbackFailed();
                }
            }
        });


        return callHandler;
    }


}
