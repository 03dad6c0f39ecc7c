/*
 * Turns the opp module's content list into at most one banner row for a common list view.
 * fetchData asks for up to pageSize contents; a successful reply replaces the held items with a
 * single ItemData wrapping no more than six contents, and the listener then hears success or
 * failure. getData hands out that same held list, so it changes whenever a fetch succeeds.
 */
package com.alnedex.hmreader.app.biz.oppact.impl;

import android.annotation.SuppressLint;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.commonlist.callback.IDataFetchListener;
import com.iflytek.lab.widget.commonlist.model.AbsDataSource;
import com.iflytek.lab.widget.recyclerview.ItemData;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: Banner运营位数据源
 */
public class BannerDataSource extends AbsDataSource {

    /**
     * Returned by reference from getData, and cleared and refilled in place on each successful
     * fetch rather than replaced.
     */
    private List<ItemData> items = new ArrayList<>();
    private int pageSize = 20;

    @Override
    public String getId() {
        return "OppContentDataSource";
    }

    @Override
    public List<ItemData> getData() {
        return items;
    }

    @SuppressLint("CheckResult")
    @Override
    public void fetchData(boolean pageLoad, final IDataFetchListener listener) {
        ModuleRegistry.getOppModule()
                .loadContents(pageSize)
                .subscribe(new Consumer<DTO<List<OppContent>>>() {
                    @Override
                    public void accept(DTO<List<OppContent>> dto) throws Exception {
                        if (dto.success()) {
                            // Clearing first makes every successful fetch replace the row instead
                            // of appending to it; pageLoad plays no part here.
                            items.clear();

                            if (ListUtils.isNotEmpty(dto.data)) {
                                // With 9 contents, subList(0, 6) keeps indexes 0 to 5 and drops
                                // the last three.
                                if (dto.data.size()>6) {
                                    Logging.d("IOppModule", "主播Banner运营位活动数超过6个，取前面6个活动");
                                    dto.data = dto.data.subList(0, 6);
                                }

                                // All kept contents go into one ItemData of type 0, so the list
                                // holds one banner row carrying the whole list.
                                ItemData itemData = new ItemData(0, dto.data);
                                items.add(itemData);
                            }

                            // Success is reported even when the data was empty, in which case
                            // items is left empty.
                            listener.onDataFetchSuccess(BannerDataSource.this, null);
                        } else {
                            listener.onDataFetchFail(BannerDataSource.this, null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A stream error is reported the same way as an unsuccessful reply.
                        listener.onDataFetchFail(BannerDataSource.this, null);
                    }
                });
    }
}
