/*
 * Loads the tab list from a bundled JSON asset through an RxJava Observable that reads and parses
 * the file on each subscription. Read or parse failures are passed to ExceptionHandler, and a
 * missing or empty result ends the stream with an error instead of a value.
 */
package com.alnedex.hmreader.app.biz.common.remote.tab;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.biz.common.bean.TabResp;
import com.alnedex.hmreader.app.biz.common.domain.TabInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.List;

public class TabLoader {


    /**
     * Tabs come only from the bundled tab.json asset, not from the network, and parsing runs on
     * the io scheduler.
     */
    public static Observable<List<TabInfo>> loadTabs(final Context context) {
        return Observable.create(new ObservableOnSubscribe<List<TabInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TabInfo>> emitter) throws Exception {
                // Stays null when reading or parsing throws, which steers the check below into the
                // error branch.
                TabResp tabResp = null;
                try {
                    String content = FileUtils.readAssetsContent(context, "tab.json");
                    // A blank asset is turned into an IOException so it takes the same handling
                    // path as a read failure.
                    if (StringUtils.isBlank(content)) throw new IOException("读取的content数据为空");
                    tabResp = new Gson().fromJson(content, TabResp.class);
                } catch (Throwable throwable) {
                    ExceptionHandler.handle(throwable);
                }
                // Errors on a null response, a null data block or an empty tab list; otherwise
                // emits the list once and completes.
                if (tabResp == null || tabResp.data == null || ListUtils.isEmpty(tabResp.data.tab)) {
                    RxUtils.onError(emitter, new java.lang.RuntimeException("解析tab信息失败"));
                } else {
                    RxUtils.onNextAndComplete(emitter, tabResp.data.tab);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
