/*
 * Reacts to network broadcasts in two steps. When the device has a network and the current user id
 * is not valid, it asks the facade to set up user info. Then, only for connectivity-change
 * broadcasts while mobile downloads are blocked, it reads the change extras to log a Wi-Fi or
 * mobile connection and shows a toast when mobile data connects. Any exception is printed and not
 * rethrown.
 */
package com.alnedex.hmreader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.app.biz.BizFacade;
import com.alnedex.hmreader.app.biz.user.download.manager.network.DownloadNetworkPolicy;
import com.alnedex.hmreader.app.biz.user.UserHelper;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Logging.d("NetworkBroadcastReceiver", intent.getAction());
            String userId = BizFacade.getInstance().getUserId();
            if (IflyHelper.isConnectNetwork(context) && !UserHelper.isValidUserId(userId)) {
                BizFacade.getInstance().initUserInfoIfNeeded();
            }
            showWifiToMobileToast(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWifiToMobileToast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !DownloadNetworkPolicy.getInstance().isMobileDownloadBlocked()
                || !action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
            return;
        // These keys are the connectivity-change extras: the changed network, the other network,
        // whether this is a failover, and whether no network is left.
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        NetworkInfo otherNetwork = (NetworkInfo) intent.getParcelableExtra("otherNetwork");
        boolean isFailover = intent.getBooleanExtra("isFailover", false);
        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);

        if (noConnectivity) {
            Logging.d("NetworkReceiver", "网络已断开");
        } else if (isFailover || otherNetwork == null) {
            // Reached only on a failover or when no other network is reported, that is, when the
            // active network itself changed; a lost connection only logs.
            int type = networkInfo.getType();
            // 1 为 wifi，其余类型均视为移动网络
            if (type == 1) {
                if (networkInfo.isConnected()) {
                    Logging.d("NetworkReceiver", "已连接到wifi");
                }
            } else if (networkInfo.isConnected()) {
                Logging.d("NetworkReceiver", "已连接到gprs");
                HMToast.show(context, "已连接到数据流量");
            }
        }
    }
}
