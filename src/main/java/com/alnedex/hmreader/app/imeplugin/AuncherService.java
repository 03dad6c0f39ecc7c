/*
 * Bare Service with no behaviour; onBind returns null, so clients cannot bind to it.
 */
package com.alnedex.hmreader.app.imeplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AuncherService extends Service {
    public AuncherService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
