/*
 * Refreshes the cached background-audio catalogue. It zips the remote list from BackAudioLoader
 * with the rows stored in the local table, deletes downloaded files for entries the remote list no
 * longer contains, and then replaces the table contents with the remote list. The zipped result,
 * emitted on the main thread, is the remote list, and it reaches the caller whether or not the
 * table rewrite has finished.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.model;

import android.annotation.SuppressLint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.book.backaudio.loader.BackAudioLoader;
import com.alnedex.hmreader.app.biz.book.backaudio.local.RxBackAudioDao;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.storage.FileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BackAudioRepository {

    @SuppressLint("CheckResult")
    public Observable<DTO<List<BackAudio>>> updateBackAudioList() {
        // Repacks the loader's ResultDto into a DTO; the data may be null, which the zip step
        // handles.
        Observable<DTO<List<BackAudio>>> fromRemoteObservable = BackAudioLoader.loadBackAudios()
                .flatMap(new Function<ResultDto<List<BackAudio>>, ObservableSource<DTO<List<BackAudio>>>>() {

                    @Override
                    public ObservableSource<DTO<List<BackAudio>>> apply(ResultDto<List<BackAudio>> resultDto) throws Exception {
                        List<BackAudio> remoteList = resultDto.data;
                        Logging.d("BackAudioRepository", "updateBackAudioList: BackAudio from remote: " + remoteList);
                        DTO<List<BackAudio>> dto = new DTO<>();
                        dto.setData(remoteList);
                        return Observable.just(dto);
                    }

                });

        final RxBackAudioDao dao = RxBackAudioDao.getInstance();
        Observable<DTO<List<BackAudio>>> fromLocalObservable = dao.queryAll();

        // zip waits for one emission from each side. An error from either side ends the stream
        // with that error before any file or row is touched.
        return Observable.zip(fromRemoteObservable, fromLocalObservable, new BiFunction<DTO<List<BackAudio>>, DTO<List<BackAudio>>, DTO<List<BackAudio>>>() {
            @Override
            public DTO<List<BackAudio>> apply(DTO<List<BackAudio>> remoteDto, DTO<List<BackAudio>> localDto) throws Exception {

                List<BackAudio> localList = localDto.data;
                List<BackAudio> remoteList = remoteDto.data;

                Logging.d("BackAudioRepository", "updateBackAudioList zip: BackAudio from remote: " + remoteList);
                Logging.d("BackAudioRepository", "updateBackAudioList zip: BackAudio from local: " + localList);

                // A null or empty remote list becomes an empty list. With an empty remote
                // response, every existing local file is therefore deleted and the table is
                // emptied.
                if (ListUtils.isEmpty(remoteList)) {
                    remoteList = new ArrayList<>();
                }

                if (!ListUtils.isEmpty(localList)) {
                    for (int i = 0; i < localList.size(); i++) {
                        BackAudio localBackAudio = localList.get(i);
                        String absoluteUrl = localBackAudio.absoluteBaUrl();
                        //如果本地存在但是远程不存在，清除本地文件
                        if (FileManager.hasBackAudio(absoluteUrl) && !containsBackAudio(remoteList, localBackAudio)) {
                            FileManager.deleteBackAudio(absoluteUrl);
                        }
                    }
                }

                final List<BackAudio> result = remoteList;
                // The insert is subscribed only inside clearAll's success callback, so the table
                // is cleared before remote rows go in. Both calls are fire-and-forget, and their
                // errors are not observed.
                dao.clearAll().subscribe(new Consumer<DTO<RxVoid>>() {
                    @Override
                    public void accept(DTO<RxVoid> objectDTO) throws Exception {
                        Logging.d("BackAudioRepository", "updateBackAudioList: updateBackAudioList zip insert all: " + result);
                        dao.insertAll(result).subscribe();
                    }
                });

                DTO<List<BackAudio>> dto = new DTO<>();
                return dto.setData(remoteList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * A linear scan that matches on baId alone; other fields are ignored.
     */
    private boolean containsBackAudio(List<BackAudio> backAudios, BackAudio target) {
        for (BackAudio item : backAudios) {
            if (item.baId == target.baId) {
                return true;
            }
        }
        return false;
    }

}
