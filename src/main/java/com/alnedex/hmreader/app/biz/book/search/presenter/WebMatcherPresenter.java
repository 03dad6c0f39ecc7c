/*
 * Loads the site rule matchers used to parse web pages and passes them to its view. The load runs
 * on the IO scheduler and results arrive on the main thread. A failure is reported as a null
 * wrapper, so the view can tell that no rules are available.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.search.bean.WebMatcherWrapper;
import com.alnedex.hmreader.app.biz.book.search.data.repository.WebSiteRuleManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class WebMatcherPresenter extends BasePresenter<WebMatcherPresenter.WebMatcherView> {

    public void loadMatcher() {
        WebSiteRuleManager.loadMatchers().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DTO<WebMatcherWrapper>>() {
            @Override
            public void accept(final DTO<WebMatcherWrapper> wrapperDto) throws Exception {
                onMatcherLoaded(wrapperDto);
            }

            public void onMatcherLoaded(final DTO<WebMatcherWrapper> wrapperDto) throws Exception {
                WebMatcherView webMatcherView = getView();
                // Results that arrive after the view has detached are dropped.
                if (null != webMatcherView) {
                    webMatcherView.showMatcher(wrapperDto.data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                onMatcherError(throwable);
            }

            // Errors are not rethrown; the view sees null in place of rules.
            public void onMatcherError(final Throwable throwable) throws Exception {
                WebMatcherView webMatcherView = getView();
                if (null != webMatcherView) {
                    webMatcherView.showMatcher((WebMatcherWrapper) null);
                }
            }
        });
    }

    public interface WebMatcherView {
        void showMatcher(WebMatcherWrapper webMatcherWrapper);
    }
}
