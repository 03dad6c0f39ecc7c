package com.alnedex.hmreader.common.util;

import android.content.Context;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.app.biz.update.repository.remote.UpdateApi;

/**
 * The latest update information known to the app: the last server answer, read back from the
 * preferences at start and replaced by each new answer.
 */
public class UpdateState {

    public static volatile UpdateMsg updateMsg;

    public static void init(Context context) {
        String cached = PreferenceUtils.getInstance().getString(UpdateApi.getUpdateCacheKey(), null);
        // Fills updateMsg only when nothing has set it, so an answer received before init is not
        // replaced by the cached one.
        if (updateMsg == null && StringUtils.isNotBlank(cached)) {
            updateMsg = UpdateApi.parseUpdateMsg(cached);
        }
    }
}
