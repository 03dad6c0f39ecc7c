/*
 * Supplies the statistics SDK's setup: the app and channel ids, the parameters required on every
 * log, and options per log type. baseParams gathers the user, device and version fields once, each
 * time initConfig runs.
 */
package com.alnedex.hmreader.app.biz.stat;

import android.content.Context;
import android.support.annotation.Keep;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.interfaces.ILogConfig;
import com.iflytek.statssdk.interfaces.ILogConfiguration;
import com.alnedex.hmreader.app.biz.ModuleRegistry;

import java.util.HashMap;

@Keep
public class ILogConfigImpl implements ILogConfig {

    /**
     * "oplog" and "operationabtestlog" get the same options, and StatHelper.logEvent writes each
     * event to both; "crashlognew" uses value 2 for both strategies.
     */
    @Override
    public void initConfig(Context context, ILogConfiguration configuration) {
        configuration.setAppId("YOUR_APP_ID");
        configuration.setChannelId(IflyHelper.getDataStatisticsChannel(context));
        configuration.setRequiredParams(baseParams(context));
        configuration.addLogOptions("oplog", new LogOptions.Builder().setImportanceStrategy(1)
                .setTimelyStrategy(1).build());
        configuration.addLogOptions("operationabtestlog", new LogOptions.Builder().setImportanceStrategy(1)
                .setTimelyStrategy(1).build());
        configuration.addLogOptions("crashlognew", new LogOptions.Builder().setImportanceStrategy(2)
                .setTimelyStrategy(2).build());
    }

    /**
     * i_user_id here is taken at configuration time; StatHelper.logEvent writes the current user
     * id into each event.
     */
    private HashMap<String, String> baseParams(Context context) {

        HashMap<String, String> params = new HashMap<>();
        // app id
        params.put("i_app_id", "YOUR_STAT_APP_ID");
        params.put("i_channel_id", String.valueOf(IflyHelper.getChannelId(context)));
        params.put("i_version", IflyHelper.getVersionName());
        params.put("i_device_id", IflyHelper.getDeviceId(IflyApplication.getApp()));
        params.put("i_user_id", ModuleRegistry.getUserModule().getUserId());
        // 组合为map
        return params;
    }
}
