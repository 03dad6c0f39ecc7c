/*
 * Sends a market: details link for this app's own package to whatever app handles it, and shows a
 * toast when none does.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.lab.widget.HMToast;

/**
 * Opens the app's page in an app market.
 */
public class MarketLauncher {

    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Starting an activity from a context that is not an Activity needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            HMToast.show(context, "未找到应用市场");
        }
    }
}
