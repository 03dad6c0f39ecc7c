/*
 * Runs a scan for importable local background-audio files and reports its progress to the attached
 * scan view. The repository's observable is subscribed on the IO scheduler and observed on the
 * main thread, so the view callbacks run on the UI thread. Each callback fetches the view again,
 * because the view may have detached while the scan ran.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;
import com.alnedex.hmreader.app.biz.book.backaudio.model.ImportLocalBackAudioRepository;
import com.alnedex.hmreader.app.biz.book.backaudio.view.ImportScanView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 扫描导入背景音
 */
public class BackAudioImportPresenter extends BasePresenter<ImportScanView> {

    private ImportLocalBackAudioRepository model;

    public BackAudioImportPresenter() {
        this(new ImportLocalBackAudioRepository());
    }

    /**
     * Receives the repository from the public constructor, which creates a new instance for each
     * presenter.
     */
    private BackAudioImportPresenter(ImportLocalBackAudioRepository model) {
        this.model = model;
    }

    @SuppressLint("CheckResult")
    public void importBackAudios(final Context context, final int ignoredSmallSizeAudio) {
        // Passes null as the second argument and forwards the size threshold unchanged; the
        // returned subscription is discarded, so this presenter cannot cancel the scan.
        model.loadImportList(context, null, ignoredSmallSizeAudio)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ImportScanView view = getView();
                        if (view != null) {
                            view.startScan();
                        }
                    }
                })
                .doOnComplete(new Action() {
                    // Runs only on normal completion, after any list has already reached the
                    // success consumer, so showNoResult follows showScanResult; an error skips it.
                    @Override
                    public void run() throws Exception {
                        ImportScanView view = getView();
                        if (view != null) {
                            view.showNoResult();
                        }
                    }
                })
                .subscribe(new Consumer<DTO<List<ImportLocalBackAudioItem>>>() {
                    @Override
                    public void accept(DTO<List<ImportLocalBackAudioItem>> listDTO) throws Exception {
                        // A DTO that reports failure is dropped without any view call; only the
                        // completion step then reaches the view.
                        if (listDTO.success()) {
                            ImportScanView view = getView();
                            if (view != null) {
                                view.showScanResult(listDTO.data);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error only stops the scan indicator; neither a result nor the
                        // no-result state is shown.
                        ImportScanView view = getView();
                        if (view != null) {
                            view.stopScan();
                        }
                    }
                });
    }
}
