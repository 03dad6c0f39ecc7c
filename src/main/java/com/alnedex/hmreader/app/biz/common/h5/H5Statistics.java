/*
 * Reports an H5 page view as one statistics event, packing the path, title and link into a map
 * that is also filled with activity data taken from the bundle.
 */
package com.alnedex.hmreader.app.biz.common.h5;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.stat.StatHelper;

import java.util.HashMap;

public class H5Statistics extends StatHelper{
    public static void trackH5Page(String path, Bundle bundle, String title, String url) {
        // A null path is only logged; tracking still goes on and records a null d_path value.
        if (path == null) {
            Logging.e("jdoe", "path is null");
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            map.put("i_h5_title", title);
            map.put("i_link_url", url);
            StatHelper.logActivityFromBundle(bundle, map);
            logEvent("FT09001", map);
        } catch (Exception e) {
            Logging.e("jdoe", ExceptionUtils.buildException(e));
        }
    }
}
