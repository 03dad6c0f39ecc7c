/*
 * Forwards Android connectivity-change broadcasts to a single listener, passing the access type
 * IflyEnviroment reports at the moment each broadcast arrives. The constructor registers an inner
 * receiver at once, and destroy must be called to unregister it; both steps log and swallow any
 * exception.
 */
package com.iflytek.ys.common.speech.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApnAccessorType;
import com.iflytek.ys.core.util.system.IflyEnviroment;

/**
 * The monitor of NetworkConnect state
 */
public final class NetworkMonitor {

    private final static String TAG = "NetworkMonitor";

    private NetworkReceiver receiver;

    private final NetworkListener listener;

    /**
     * The application context is held, so the registration is not tied to the component that was
     * passed in.
     */
    private final Context context;



    public NetworkMonitor(Context context, NetworkListener listener) {
        this.context = context.getApplicationContext();
        this.receiver = new NetworkReceiver();
        this.listener = listener;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // The receiver is registered and unregistered on the application context.
            this.context.registerReceiver(receiver, filter);
        }catch (Exception e){
            Logging.d(TAG,"NetworkMonitor()| error happened",e);
        }
    }

    /**
     * A second call tries to unregister again; the receiver stays referenced, so the resulting
     * exception is caught and logged.
     */
    public void destroy() {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            }catch (Exception e){
                Logging.d(TAG,"destroy()| error happened",e);
            }
        }
    }



    public interface NetworkListener {
        void onNetworkChanged(ApnAccessorType accessorType);
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String act = intent.getAction();
                Logging.d(TAG, "onReceive action = " + act);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(act)) {
                    if (listener != null) {
                        // Checked on each broadcast, so a null listener just drops the events.
                        listener.onNetworkChanged(IflyEnviroment.getApnType());
                    }
                }
            }
        }
    }

}
