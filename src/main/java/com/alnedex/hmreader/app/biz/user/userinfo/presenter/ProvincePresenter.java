/*
 * Loads province data through ProvinceLoader with the given Context and passes it to
 * ProvinceListener.onProvinceList. Failures are swallowed, so the view gets no callback when
 * loading fails.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.presenter;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.user.domain.ProvinceInfo;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.province.ProvinceLoader;
import com.alnedex.hmreader.app.biz.user.userinfo.view.ProvinceListener;

public class ProvincePresenter {

    /**
     * These fields are package-private; the view may be null and is checked before each use.
     */
    ProvinceListener view;
    ProvinceLoader model;

    public ProvincePresenter(ProvinceListener view) {
        this.view = view;
        model = new ProvinceLoader();
    }

    public void loadProvinces(Context context) {
        model.loadProvinces(context, new ActionCallback<ProvinceInfo>() {
            @Override
            public void onResponse(ProvinceInfo info) {
                handleProvinceInfo(info);
            }

            @Override
            public void onFailure(IflyException exception) {

            }

            public void handleProvinceInfo(ProvinceInfo info) {
                if (view != null) {
                    view.onProvinceList(info);
                }
            }
        });
    }
}
