/*
 * Turns the signed-in user's balances into display text and sends operation events to the
 * statistics SDK with user and A/B test fields added. logEvent does the enrichment inside a task
 * handed to CommonExecutor, then writes the same map to the "oplog" and "operationabtestlog" logs
 * set up in ILogConfigImpl.
 */
package com.alnedex.hmreader.app.biz.stat;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.JsonUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.statssdk.Logger;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.abtest.bean.ABTestInfo;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {

    /**
     * Returns "0.00" when no user is signed in; otherwise it returns formatMoney of the balance.
     */
    public static String getBalanceText() {
        String balance = "0.00";
        User user = ModuleRegistry.getUserModule().getUser();
        if (user != null) {
            balance = StringUtils.formatMoney(user.getBalance());
        }
        return balance;
    }

    /**
     * Same fallback as getBalanceText, but the voucher balance is converted to a String before
     * formatting.
     */
    public static String getVouBalanceText() {
        String balance = "0.00";
        User user = ModuleRegistry.getUserModule().getUser();
        if (user != null) {
            balance = StringUtils.formatMoney(String.valueOf(user.getVouBalance()));
        }
        return balance;
    }

    public static void logEvent(final String eventId, HashMap<String, String> params) {
        // A null map is replaced with a new empty one; otherwise the task adds its keys to the
        // caller's own map.
        final HashMap<String, String> finalParams = params == null ? new HashMap<String, String>() : params;
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Overwrites any i_user_id the caller set, so the id is the one current when
                    // the task runs.
                    finalParams.put("i_user_id", ModuleRegistry.getUserModule().getUserId());
                    finalParams.put("i_user_status", JsonUtil.objectToJson(ModuleRegistry.getUserModule().getTags()));
                    ABTestInfo info = ModuleRegistry.getABTestModule().queryAbTestInfo();
                    // expinfo and expvars are always written, as "" when info is missing, its tag
                    // is blank or its map is empty; for example, tag "" with map {a=1} gives
                    // expinfo "" and expvars the JSON of that map.
                    if (info != null) {
                        if (StringUtils.isNotBlank(info.tag)) {
                            finalParams.put("expinfo", info.tag);
                        } else {
                            finalParams.put("expinfo", "");
                        }
                        Map<String, String> map = info.map;
                        if (map != null && map.size() > 0) {
                            finalParams.put("expvars", MapUtils.mapToJson(map));
                        } else {
                            finalParams.put("expvars", "");
                        }
                    } else {
                        finalParams.put("expinfo", "");
                        finalParams.put("expvars", "");
                    }
                    Logger.onEvent("oplog", eventId, finalParams);
                    Logger.onEvent("operationabtestlog", eventId, finalParams);

                    // Debug output: the event id, then each key=value pair, with null values
                    // printed as "null".
                    Logging.d("STAT", eventId);
                    for (String key : finalParams.keySet()) {
                        Object value = finalParams.get(key);
                        Logging.i("STAT", key + "=" + (value == null ? "null" : value.toString()));
                    }
                } catch (Exception e) {
                    Logging.e("StatLogger", e.getMessage());
                }
            }
        });
    }
}
