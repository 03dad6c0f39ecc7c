/*
 * Base presenter for the feedback screen. loadErrorInfo first restores a saved draft from
 * preferences into the view: the error text, the contact, and the ids of the selected error types.
 * It then asks ReadSettingsFacade for the error types matching the Intent's "type" and shows them
 * with the saved selections ticked. Loading is shown while that request runs and is hidden on both
 * success and failure. Subclasses implement submitFeedback, and FeedbackCallbackImpl clears the
 * same three preference keys after a successful submit.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.app.biz.book.reading.data.ReadSettingsFacade;
import com.alnedex.hmreader.app.biz.book.reading.error.ReadError;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.rx.ResultDto;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * @description 反馈内容的Presenter
 */
public abstract class FeedbackPresenter extends BasePresenter<FeedbackPresenter.FeedbackView> {

    /**
     * Receives submit outcomes; ErrorFeedbackPresenter null-checks it before each use.
     */
    protected FeedbackCallback feedbackCallback;
    /**
     * Supplies the error types here and is used for report submission in subclasses.
     */
    protected ReadSettingsFacade feedbackRepository;

    protected FeedbackPresenter(ReadSettingsFacade feedbackRepository, FeedbackCallback feedbackCallback) {
        this.feedbackCallback = feedbackCallback;
        this.feedbackRepository = feedbackRepository;
    }

    /**
     * 加载错误类型和联系方式的方法
     *
     * @param intent 获取跳转之前的意图
     */
    public void loadErrorInfo(Intent intent) {
        // Defaults to 0 when the extra is absent; the value is passed to loadErrorTypes to choose
        // which error types come back.
        int type = intent.getIntExtra("type", 0);
        // Loading starts here and is cleared only in the two stream callbacks below.
        setLoading(true);
        String errorText = PreferenceUtils.getInstance().getString("feed_book_error");
        String errorContact = PreferenceUtils.getInstance().getString("feed_book_error_contact");
        String errorIndexStr = PreferenceUtils.getInstance().getString("feed__book_error_index");
        List<String> errorIndies;
        // An empty saved string, or one that ListUtils.toList cannot turn into a list, gives an
        // empty list, so buildErrorItems always gets a non-null list of saved ids.
        if (TextUtils.isEmpty(errorIndexStr) || ListUtils.toList(errorIndexStr) == null) {
            errorIndies = new ArrayList<>();
        } else {
            errorIndies = ListUtils.toList(errorIndexStr);
            if (errorIndies == null) {
                errorIndies = new ArrayList<>();
            }
        }
        FeedbackView view = getView();
        // Each restored draft field reaches the view only if it is non-empty and a view is
        // attached.
        if (!TextUtils.isEmpty(errorText) && view != null) {
            view.showToast(errorText);
        }
        if (!TextUtils.isEmpty(errorContact) && view != null) {
            view.showContactInfo(errorContact);
        }
        // Copied to a final local so the anonymous callback can capture it.
        final List<String> checkedIndies = errorIndies;
        // The request runs on the io scheduler and is delivered on the main thread, where the view
        // may be touched.
        feedbackRepository.loadErrorTypes(type, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ResultDto<List<ErrorType>>>() {
                @Override
                public void accept(ResultDto<List<ErrorType>> response) throws Exception {
                    // setLoading does its own view check, so the spinner is cleared whenever a
                    // view is still attached, whatever the response.
                    setLoading(false);
                    FeedbackView feedbackView;
                    if (response.success()) {
                        List<ErrorType> errorTypes = response.data;
                        feedbackView = getView();
                        if (feedbackView != null) {
                            List<ReadError> errorItems = buildErrorItems(errorTypes, checkedIndies);
                            feedbackView.showErrorItems(errorItems);
                        }
                    } else {
                        String errorText = response.message;
                        // A blank server message falls back to the fixed network-error text, so
                        // the view is never handed a blank message.
                        String errDesc = StringUtils.isBlank(errorText) ? "网络异常，请稍后再试" : errorText;
                        feedbackView = getView();
                        if (feedbackView != null) {
                            feedbackView.showErrorText(errDesc);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    setLoading(false);
                    FeedbackView feedbackView = getView();
                    if (feedbackView != null) {
                        feedbackView.showErrorText("网络异常，请稍后再试");
                    }
                }
            });
    }

    /**
     * Maps true to showLoading and false to hideLoading, and does nothing when no view is
     * attached.
     */
    protected void setLoading(boolean loading) {
        FeedbackView view = getView();
        if (view != null) {
            if (loading) {
                view.showLoading();
            } else {
                view.hideLoading();
            }
        }
    }

    /**
     * 创建反馈错误类型
     *
     * @param errorTypes  错误类型
     * @param errorIndies 错误类型下标
     * @return 返回反馈错误类型
     */
    protected List<ReadError> buildErrorItems(List<ErrorType> errorTypes, List<String> errorIndies) {
        List<ReadError> errors;
        // An empty type list gives an empty result list rather than null.
        if (ListUtils.isEmpty(errorTypes)) {
            errors = new ArrayList<>();
        } else {
            errors = new ArrayList<>(errorTypes.size());
            for (ErrorType type : errorTypes) {
                // errorIndies holds the ids of the saved selected types.
                boolean checked = errorIndies.contains(type.getId());
                // Output order follows errorTypes. For example, saved ids ["2","5"] tick the types
                // whose ids are 2 and 5 and leave the rest unticked.
                ReadError hmError = new ReadError(type, checked);
                errors.add(hmError);
            }
        }
        return errors;
    }

    /**
     * 提交反馈信息的方法
     *
     * @param intent       获取意图
     * @param contactWay   取联系方式
     * @param content      获取错误内容
     * @param errorTypeIds 获取错误类型Id
     */
    public abstract void submitFeedback(Intent intent, String contactWay, String errorTypeIds, String content);


    /**
     * Default callback. On success it asynchronously clears the three draft preference keys and
     * toasts a success string. On error it toasts the message unless the message is blank. Both
     * paths skip the toast when HMApp.getApp() is null.
     */
    public static class FeedbackCallbackImpl implements FeedbackCallback {

        @Override
        public void onSuccess() {
            PreferenceUtils.getInstance().putStringAsync("feed_book_error", "");
            PreferenceUtils.getInstance().putStringAsync("feed_book_error_contact", "");
            PreferenceUtils.getInstance().putStringAsync("feed__book_error_index", "");
            Context context = HMApp.getApp();
            if (context != null) {
                HMToast.show(context, context.getString(R.string.read_feed_success));
            }
        }

        @Override
        public void onError(String message) {
            HMApp context = HMApp.getApp();
            if (!StringUtils.isBlank(message) && context != null) {
                HMToast.show(context, message);
            }
        }
    }

    /**
     * Screen contract; every call the presenter makes on it is guarded by a null check on
     * getView().
     */
    public interface FeedbackView {

        void showToast(String text);

        void showErrorItems(List<ReadError> list);

        void showContactInfo(String contact);

        void showErrorText(String msg);

        void showLoading();

        void hideLoading();
    }

    /**
     * Outcome of a submit: onSuccess, or onError with a message that may be blank.
     */
    public interface FeedbackCallback {
        void onSuccess();

        void onError(String error);
    }

}
