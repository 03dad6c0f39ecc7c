/*
 * Supplies the statistics SDK with its setup when the SDK calls initConfig. The setup is an app id
 * read from a string resource, a data-statistics channel, a map of parameters set as required, and
 * one option set registered under the name "oplog". baseParams builds that map fresh on each call,
 * and the class keeps no state between calls.
 */
package com.alnedex.hmreader.app.biz.config;

import android.content.Context;
import android.support.annotation.Keep;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.interfaces.ILogConfig;
import com.iflytek.statssdk.interfaces.ILogConfiguration;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;

import java.util.HashMap;

@Keep
public class ILogConfigImpl implements ILogConfig{

    /**
     * Builds the required-parameter map. The device id is read through the HMApp application
     * object, not the passed context. The channel here comes from getChannelId, not from the
     * data-statistics channel that initConfig sets.
     */
    private HashMap<String, String> baseParams(Context context){
        HashMap<String, String> requiredParams = new HashMap<String, String>();
        requiredParams.put("i_app_id", "YOUR_APP_ID");
        requiredParams.put("i_channel_id", String.valueOf(IflyHelper.getChannelId(context)));
        requiredParams.put("i_version", IflyHelper.getVersionName());
        requiredParams.put("i_device_id", IflyHelper.getDeviceId(HMApp.getApp()));
        return requiredParams;
    }

    @Override
    public void initConfig(Context context, ILogConfiguration config) {
        config.setAppId(context.getString(R.string.statistics_app_id));
        String channelId = IflyHelper.getDataStatisticsChannel(context);
        config.setChannelId(channelId);
        config.setRequiredParams(baseParams(context));

        LogOptions oplog_opts = new LogOptions.Builder()
                .setImportanceStrategy(1)
                .setTimelyStrategy(1)
                .build();
        config.addLogOptions("oplog", oplog_opts);
    }
}
