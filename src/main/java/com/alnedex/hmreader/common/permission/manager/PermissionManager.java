/*
 * Runs each queued permission interceptor on the thread of a Handler: addRequest posts the
 * interceptor as a message, and the handler calls init and then start on it. If the cast, init or
 * start throws, the error is logged and any interceptor already cast is destroyed, which takes it
 * off the event bus.
 */
package com.alnedex.hmreader.common.permission.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.ys.core.util.log.Logging;
import com.alnedex.hmreader.common.permission.interceptor.PermissionInterceptor;

public class PermissionManager {
    private final int addRequestWhat = 1000;
    private Context context;

    public PermissionManager(Context context) {
        this.context = context;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * that thread must have one, and every init and start call happens there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case addRequestWhat:
                    PermissionInterceptor interceptor = null;
                    try {
                        interceptor = (PermissionInterceptor) msg.obj;
                        handleAddRequest(interceptor);
                        break;
                    } catch (Exception e) {
                        Logging.d("PermissionManager", "handleMessage error", e);
                        if (interceptor != null) {
                            interceptor.destroy();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns right away; a null interceptor is dropped without sending a message.
     */
    public void addRequest(PermissionInterceptor interceptor) {
        Logging.d("PermissionManager", "addRequest");
        if (interceptor != null) {
            Message msg = handler.obtainMessage();
            msg.what = addRequestWhat;
            msg.obj = interceptor;
            handler.sendMessage(msg);
        }
    }

    private void handleAddRequest(PermissionInterceptor interceptor) {
        Logging.d("PermissionManager", "handleAddRequest");
        if (interceptor != null) {
            interceptor.init();
            interceptor.start();
        }
    }


}
