/*
 * Sends connectivity broadcasts that carry a connected NetworkInfo of a chosen type, then checks
 * the toast the app's receiver shows: none for Wi-Fi, the mobile-data text for mobile.
 */
package com.alnedex.hmreader.common.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The network receiver tells the user when the app moves onto mobile data (downloads there wait
 * for consent), and says nothing for Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private static void broadcast(int type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connected, available network of the given type with subtype 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // "networkInfo" is the key ConnectivityManager.EXTRA_NETWORK_INFO names.
        intent.putExtra("networkInfo", info);
        app.sendBroadcast(intent);
        // Idling lets the receiver run before the toast is checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tellsOfTheMoveToMobileData() {
        broadcast(ConnectivityManager.TYPE_WIFI);
        assertFalse(ShadowToast.showedToast("已连接到数据流量"));
        broadcast(ConnectivityManager.TYPE_MOBILE);
        assertTrue(ShadowToast.showedToast("已连接到数据流量"));
    }
}
