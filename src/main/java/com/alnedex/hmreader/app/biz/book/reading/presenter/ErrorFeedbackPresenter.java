/*
 * Submits a reading-error report. submitFeedback builds the report from the launching Intent's
 * extras plus the user's input and sends it through ReadSettingsFacade.ensureLoggedIn on the io
 * scheduler. The outcome goes to the FeedbackCallback on the main thread. The default constructor
 * wires in FeedbackCallbackImpl, which clears the saved draft preferences and shows a toast on
 * success.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import io.reactivex.schedulers.Schedulers;
import android.content.Intent;

import com.alnedex.hmreader.app.biz.book.reading.data.ReadSettingsFacade;
import com.alnedex.hmreader.app.biz.book.reading.data.remote.ErrorReportApi;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * @description 反馈内容的Presenter
 */
public class ErrorFeedbackPresenter extends FeedbackPresenter {

    public ErrorFeedbackPresenter() {
        this(new ReadSettingsFacade(), new FeedbackCallbackImpl());
    }

    public ErrorFeedbackPresenter(ReadSettingsFacade feedbackRepository, FeedbackCallback feedbackCallback) {
        super(feedbackRepository, feedbackCallback);
    }

    @Override
    public void submitFeedback(Intent intent, String contactWay, String errorTypeIds, String content) {
        ErrorReportApi.ErrorReport errorReport = buildFeedbackRequest(intent, contactWay, errorTypeIds, content);
        // A failed ResultDto forwards its own message to onError, while a stream error sends a
        // fixed network-error text instead.
        feedbackRepository.ensureLoggedIn(errorReport, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ResultDto<Void>>() {
                @Override
                public void accept(ResultDto<Void> response) throws Exception {
                    // The field is copied to a local and null-checked, so a presenter built with a
                    // null callback silently drops the outcome.
                    FeedbackCallback callback = feedbackCallback;
                    if (callback != null) {
                        if (response.success()) {
                            callback.onSuccess();
                        } else {
                            callback.onError(response.message);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    FeedbackCallback callback = feedbackCallback;
                    if (callback != null) {
                        callback.onError("网络异常，请稍后再试");
                    }
                }
            });

    }

    /**
     * Missing string extras stay null. Missing int extras default to 0. errorLocation and the
     * content type are sent as strings, while readType and isShelf stay ints. For example, an
     * Intent with errorLocation 12 yields "12".
     */
    private ErrorReportApi.ErrorReport buildFeedbackRequest(Intent intent, String contact, String errorTypeIds, String content) {
        ErrorReportApi.ErrorReport errorReport = new ErrorReportApi.ErrorReport();
        errorReport.setContactWay(contact)
            .setContentId(intent.getStringExtra("contentId"))
            .setChapterId(intent.getStringExtra("chapterId"))
            .setChapterName(intent.getStringExtra("chapterName"))
            .setErrorLocation(String.valueOf(intent.getIntExtra("errorLocation", 0)))
            .setPageUrl(intent.getStringExtra("pageUrl"))
            .setReadType(intent.getIntExtra("readType", 0))
            .setIsShelf(intent.getIntExtra("isShelf", 0))
            .setErrTypeId(errorTypeIds).setContent(content).setContentType(String.valueOf(intent.getIntExtra("type", 0)));
        return errorReport;
    }
}
