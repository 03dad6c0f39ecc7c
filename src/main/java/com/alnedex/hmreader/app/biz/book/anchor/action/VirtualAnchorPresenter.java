/*
 * Loads virtual anchors for a view, keeping only the entries that VirtualAnchorHelper.filterValid
 * accepts. It drives the view's loading state, new-tag visibility and error display. loadAnchors
 * maps the fetch result on the io scheduler and calls the view on the main thread. It reads
 * getView() again there because the view may have detached. Two abstract base classes let a view
 * skip callbacks it does not need by making those methods final no-ops.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;



import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.anchor.helper.VirtualAnchorHelper;
import com.alnedex.hmreader.app.biz.book.anchor.data.VirtualAnchorFetcher;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.common.util.AppVersionHelper;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class VirtualAnchorPresenter extends BasePresenter<VirtualAnchorPresenter.VirtualAnchorView> {

    private VirtualAnchorFetcher repository;

    /**
     * The public constructor creates its own fetcher; the private one is the only place the field
     * is set.
     */
    public VirtualAnchorPresenter() {
        this(new VirtualAnchorFetcher());
    }

    private VirtualAnchorPresenter(VirtualAnchorFetcher repository) {
        this.repository = repository;
    }

    @SuppressLint("CheckResult")
    public void loadAnchors() {
        VirtualAnchorView view = getView();
        if (view != null) {
            view.showLoading();
        }
        repository.fetchAnchor().flatMap(new Function<DTO<VirtualAnchorData>, ObservableSource<DTO<List<VirtualAnchor>>>>() {
            @Override
            public ObservableSource<DTO<List<VirtualAnchor>>> apply(
                    DTO<VirtualAnchorData> voiceDTO) throws Exception {
                if (voiceDTO.success()) {
                    // Only the filtered list is forwarded, wrapped in a new DTO built with 0. A
                    // failed response is converted to the list type through copyExtInfo so that
                    // its message reaches showError.
                    List<VirtualAnchor> anchors = VirtualAnchorHelper.filterValid(voiceDTO.data.anchors);
                    for (VirtualAnchor anchor : anchors) {
                    }
                    DTO<List<VirtualAnchor>> anchorDTO = new DTO<>(0);
                    anchorDTO.setData(anchors);
                    return Observable.just(anchorDTO);
                } else {
                    return Observable.just(voiceDTO.<List<VirtualAnchor>>copyExtInfo());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<List<VirtualAnchor>>>() {
                    @Override
                    public void accept(DTO<List<VirtualAnchor>> anchorDTO) throws Exception {
                        VirtualAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            if (anchorDTO.success()) {

                                // The new tag is shown only when the delivered DTO carries a
                                // Boolean true tag. A missing or non-Boolean tag hides it.
                                Object tag = anchorDTO.tag;
                                //是否显示newtag
                                if (tag != null && tag instanceof Boolean) {
                                    view.setNewTagVisible((Boolean) tag);
                                } else {
                                    view.setNewTagVisible(false);
                                }

                                view.showVirtualAnchors(anchorDTO.data);

                                // On first launch each delivered anchor is marked old through
                                // VirtualAnchorHelper, after the view has already received the
                                // list.
                                if (AppVersionHelper.isFirstLaunch()) {
                                    for (VirtualAnchor virtualAnchor : anchorDTO.data) {
                                        VirtualAnchorHelper.markAnchorOld(virtualAnchor);
                                    }
                                }
                            } else {
                                // Both failure paths, a failed DTO here and a thrown error below,
                                // hide the new tag before showing the error.
                                view.setNewTagVisible(false);
                                view.showError(anchorDTO.message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        VirtualAnchorView view = getView();
                        if (view != null) {
                            view.hideLoading();
                            view.setNewTagVisible(false);
                            view.showError("加载主播信息失败");
                        }
                    }
                });
    }

    public interface VirtualAnchorView {

        void showVirtualAnchors(List<VirtualAnchor> anchorList);

        void showError(String errorText);

        void showLoading();

        void setNewTagVisible(boolean visible);

        void hideLoading();

    }

    /**
     * Base for views that only show anchors and errors. The loading and new-tag callbacks are
     * final no-ops, so subclasses implement only showVirtualAnchors and showError.
     */
    public static abstract class VirtualAnchorViewStub implements VirtualAnchorView {

        @Override
        public final void showLoading() {
        }

        @Override
        public final void setNewTagVisible(boolean visible) {
        }

        @Override
        public final void hideLoading() {
        }

    }

    /**
     * Like the stub, but setNewTagVisible is left to subclasses; only the loading callbacks are
     * final no-ops.
     */
    public static abstract class VirtualAnchorViewAdapter implements VirtualAnchorView {

        @Override
        public final void showLoading() {
        }

        @Override
        public final void hideLoading() {
        }

    }
}
