/*
 * Loads the province list from the bundled province.json asset through LocalFileManager and passes
 * the result to the given callback, without any network request.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.repository.province;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.LocalFileManager;
import com.alnedex.hmreader.app.biz.user.domain.ProvinceInfo;

public class ProvinceLoader {

    public void loadProvinces(Context context, ActionCallback<ProvinceInfo> callback) {
        LocalFileManager.newInstance().asset("province.json").context(context).callback(callback);
    }


}
