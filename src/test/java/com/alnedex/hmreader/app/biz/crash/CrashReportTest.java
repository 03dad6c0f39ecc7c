package com.alnedex.hmreader.app.biz.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * A crash is kept by the crash collector that the app puts in at start; the next start hands it
 * to the stats SDK as a "crashlognew" event, which goes to the stats server with the next upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class CrashReportTest {

    /**
     * Returns the first uploaded stats payload that carries a crash event, or null while none has
     * arrived yet.
     */
    private static String crashReport() {
        for (String logs : BackendServer.uploadedStats()) {
            if (logs.contains("crashlognew")) {
                return logs;
            }
        }
        return null;
    }

    @Test
    public void crashGoesToTheStatsServerAfterTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The exception is left uncaught on its own thread, so it reaches the uncaught-exception
        // handler that the crash collector set up. The join makes sure the crash is kept before
        // the next start is simulated.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("reader broke");
            }
        }, "reader-thread");
        worker.start();
        worker.join();

        // the crash sdk as the next start sets it up (HMApp.initCrashSdk)
        CrashHelperFactory.getHelper().init(app);
        // the network comes back: the stats SDK uploads what it keeps
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network.getActiveNetworkInfo()));
        // Polls for up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so
        // that the broadcast and upload work posted there runs.
        for (int i = 0; i < 500 && crashReport() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String report = crashReport();
        // The message lists every uploaded payload, so a failure shows what did arrive.
        assertTrue(String.valueOf(BackendServer.uploadedStats()), report != null && report.contains("reader broke"));
    }
}
