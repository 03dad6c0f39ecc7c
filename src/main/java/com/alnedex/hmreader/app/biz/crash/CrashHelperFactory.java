/*
 * Creates the process-wide CrashHelper once. BuglyEnabler decides between the Bugly helper and the
 * drip helper. The drip helper gets a callback that turns each crash JSON into a string map and
 * sends it to the stats Logger as a "crashlognew" event. If the user module has no user id yet,
 * the helper is wrapped in ObserveUidCrashHelper so that a later id still reaches it. Callers
 * still set the channel and call init on the returned helper.
 */
package com.alnedex.hmreader.app.biz.crash;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.statssdk.Logger;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CrashHelperFactory {
    private static CrashHelper helper;

    public static CrashHelper getHelper() {
        if (helper == null) {
            synchronized (CrashHelperFactory.class) {
                if (helper == null) {
                    helper = createHelper();
                }
            }
        }
        return helper;
    }

    private static CrashHelper createHelper() {
        CrashHelper crashHelper;
        if (BuglyEnabler.getInstance().isEnabled()) {
            Logging.d("CrashHelperFactory", "createCrashHelper()| create bugly helper");
            crashHelper = CrashHelperCreator.createBuglyHelper(IflyApplication.getApp().getString(R.string.bugly_app_id));
        } else {
            Logging.d("CrashHelperFactory", "createCrashHelper()| create drip helper");
            crashHelper = CrashHelperCreator.createDripHelper("DRIP_APP_ID");
            crashHelper.setCallback(new CrashInfoListener() {
                @Override
                public void onCrashInfo(JSONObject crashInfo) {
                    if (crashInfo != null) {
                        Logger.onEvent("crashlognew", null, jsonToMap(crashInfo));
                    }
                }
            });
        }
        // The user id is checked only once, at creation. An empty id at that moment means the
        // result is the wrapper, for the life of the process.
        return StringUtils.isEmpty(ModuleRegistry.getUserModule().getUserId()) ?
                new ObserveUidCrashHelper(crashHelper) : crashHelper;
    }

    /**
     * A null input gives a null map. Each value goes through toString, so 3 becomes "3", a nested
     * object becomes its JSON text, and JSON null becomes "null". A key whose read throws is
     * logged and skipped, and the other keys are still copied.
     */
    private static Map<String, String> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                String value = json.get(key).toString();
                map.put(key, value);
            } catch (Exception e) {
                Logging.d("CrashHelperFactory", "JsonToMap()| Exception = " + e);
            }
        }
        return map;
    }
}
