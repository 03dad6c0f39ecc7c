/*
 * Loads pages of received voices for the current user on one channel, ten per request, and reports
 * loading, results or errors to the attached VoiceManagerView. The view is looked up again when
 * the response arrives, so a view detached meanwhile is skipped.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;


import io.reactivex.schedulers.Schedulers;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class VoiceManagerPresenter extends BasePresenter<VoiceManagerPresenter.VoiceManagerView> {

    /**
     * Fixed at construction and sent with every page query.
     */
    private final String channel;

    public interface VoiceManagerView {
        void showLoading();

        void showVoices(HMReceiveListResp result, int pageIndex, boolean paged);

        void showLoadError();
    }

    public VoiceManagerPresenter(final String channel) {
        this.channel = channel;
    }

    /**
     * The index is passed through unchanged to both the query and showVoices. showLoading is
     * skipped when no view is attached, but the query still runs.
     */
    public void loadPage(final int index) {
        Logging.d("VoiceManagerPresenter", "正在查询领取的：" + index);
        VoiceManagerView view = getView();
        if (view != null) {
            view.showLoading();
        }
        ModuleRegistry.getKeepVoiceModule().getUserVoiceModel()
                .queryReceiveList(ModuleRegistry.getUserModule().getUserId(), index, 10, channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<HMReceiveListResp>>() {
                    @Override
                    public void accept(DTO<HMReceiveListResp> result) throws Exception {
                        final VoiceManagerView view = getView();
                        if (view != null) {
                            if (result.success()) {
                                // paged means the page came back full. For example, 10 voices give
                                // true and 7 give false, and a last page of exactly 10 also gives
                                // true.
                                boolean paged = ListUtils.size(result.data.voices)
                                        >= 10; // 如果请求返回的记录数小于10，则没有下一页
                                view.showVoices(result.data, index, paged);
                            } else {
                                view.showLoadError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        VoiceManagerView view = getView();
                        if (view != null) {
                            view.showLoadError();
                        }
                    }
                });
    }
}
