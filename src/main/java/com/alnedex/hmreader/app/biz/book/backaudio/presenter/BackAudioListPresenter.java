/*
 * Loads the built-in background-audio list for the view. It reads the local database first and
 * falls back to the repository's refresh when that database is empty. The entries are filtered and
 * wrapped as BackAudioItems. The entry whose baId matches the one in use goes to the view for
 * playback, and its row becomes the selected position.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import android.annotation.SuppressLint;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.BackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.local.RxBackAudioDao;
import com.alnedex.hmreader.app.biz.book.backaudio.model.BackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.view.BackAudioView;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class BackAudioListPresenter extends BasePresenter<BackAudioView> {

    private BackAudioRepository model;

    public BackAudioListPresenter() {
        this.model = new BackAudioRepository();
    }

    /**
     * The subscription is discarded and no scheduler is set here, so the callbacks run on whatever
     * thread the DAO or the refresh emits on.
     */
    @SuppressLint("CheckResult")
    public void loadBackAudioList(final long usingBaId) {
        BackAudioView view = getView();
        if (view != null) {
            view.showLoading();
        }

        RxBackAudioDao.getInstance()
                .queryAll()
                .flatMap(new Function<DTO<List<BackAudio>>, ObservableSource<DTO<List<BackAudio>>>>() {
                    @Override
                    public ObservableSource<DTO<List<BackAudio>>> apply(final DTO<List<BackAudio>> localBackAudios) throws Exception {
                        // A null or empty local list is replaced by the refresh's emission; a
                        // non-empty one passes through unchanged.
                        if (ListUtils.isEmpty(localBackAudios.data)) {
                            return model.updateBackAudioList();
                        }
                        return Observable.just(localBackAudios);
                    }
                })
                .subscribe(new Consumer<DTO<List<BackAudio>>>() {
                    @Override
                    public void accept(DTO<List<BackAudio>> listDTO) throws Exception {
                        // hideLoading runs only here, on success with a view attached; the error
                        // path shows the empty state instead.
                        BackAudioView view = getView();
                        if (view != null) {
                            view.hideLoading();

                            List<BackAudio> backAudios = listDTO.data;
                            List<BackAudioItem> items = new ArrayList<>();
                            // Stays 0 when the used audio is absent or filtered out, so the first
                            // row is selected and playAudio receives null.
                            int usingPos = 0;
                            BackAudio usingBackAudio = null;
                            if (ListUtils.isNotEmpty(backAudios)) {
                                for (int i = 0; i < backAudios.size(); i++) {
                                    BackAudio backAudio = backAudios.get(i);
                                    if (backAudio.baId == usingBaId) {
                                        // usingPos indexes items, so it is set below when the
                                        // matching entry is added to the list.
                                        usingBackAudio = backAudio;
                                    }

                                    boolean downloaded = FileManager.hasBackAudio(backAudio.absoluteBaUrl());
                                    // Keeps an entry when its file is already on disk or its
                                    // status is not 2; a status-2 entry with no local file is left
                                    // out.
                                    if (downloaded || backAudio.status != 2) {
                                        BackAudioItem item = new BackAudioItem(backAudio);
                                        item.isDownloaded = downloaded;
                                        // This is an identity check, so only the matched entry
                                        // sets usingPos; items.size() before the add gives that
                                        // entry's index in the filtered list, for example 2 for
                                        // the third kept item.
                                        if (backAudio == usingBackAudio) {
                                            usingPos = items.size();
                                        }
                                        items.add(item);
                                    }
                                }
                                // Runs before showList, even with null; when the fetched list is
                                // null or empty, only showEmpty runs.
                                view.playAudio(usingBackAudio);
                                view.showList(items, usingPos);
                            } else {
                                view.showEmpty();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        BackAudioView view = getView();
                        if (view != null) {
                            view.showEmpty();
                        }
                    }
                });
    }
}
