package com.alnedex.hmreader.backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.iflytek.lab.DebugSharedPreference;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.remote.ConfigRepository;
import com.alnedex.hmreader.app.rx.ResultDto;

import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/**
 * Points the app at the backend stand-in the way a run does: its url goes into the debug
 * preference "select_server", and the sysconfig answer, loaded and saved as ConfigPresenter does,
 * makes it the service url of every UrlConfig endpoint.
 */
final class Backend {

    private Backend() {
    }

    static String connect() {
        String url = BackendServer.start();
        // The url is written before the sysconfig request, which has to reach BackendServer.
        DebugSharedPreference.getInstance().putStringAsync("select_server", url);
        ResultDto<ConfigInfo> config = await(ConfigRepository.createConfigRequest());
        assertTrue(config.success());
        ConfigInfo.setDefaultChapterScope(config.data);
        AppConfigHelper.saveConfig(config.data);
        return url;
    }

    /** The first value, while the main looper runs the posts that the request makes to it. */
    static <T> T await(Observable<T> observable) {
        // test() subscribes at once and keeps the values and errors that arrive on any thread.
        TestObserver<T> observer = observable.test();
        // Counted in real sleeps: the clock read here is Robolectric's, which stands still.
        for (int i = 0; i < 1500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            idle();
        }
        // Errors are checked first, so a failed request reports its error rather than "no answer".
        observer.assertNoErrors();
        assertTrue("no answer", observer.valueCount() > 0);
        // Only the first value is used; later ones are ignored.
        return observer.values().get(0);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** What a callback put in box[0]: its response, or a failure with the server's code. */
    @SuppressWarnings("unchecked")
    static <T> T await(Object[] box) {
        // Callbacks must put a non-null value in box[0], or this waits out all 1500 rounds and
        // fails.
        for (int i = 0; i < 1500 && box[0] == null; i++) {
            idle();
        }
        assertNotNull("no answer", box[0]);
        // An IflyException fails the test with its code. Any other value is cast unchecked, so a
        // wrong T surfaces as a ClassCastException in the caller.
        if (box[0] instanceof IflyException) {
            fail("failed: " + ((IflyException) box[0]).getCode() + " " + ((IflyException) box[0]).getMessage());
        }
        return (T) box[0];
    }
}
