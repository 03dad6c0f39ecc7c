package com.alnedex.hmreader.app.biz.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.sysconfig.ConfigPresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of this part share: the screen that the app last started, and waiting. */
public final class Screens {

    private Screens() {
    }

    /** The intent that the app started last, and its screen built from it. */
    static Intent started() {
        // getNextStartedActivity removes the intent from the queue, so each call returns each
        // started intent once. Without a new start in between, a second call fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The class name has to match exactly, so a subclass or superclass of the screen does not
        // pass.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The launcher started as a user does, past the splash and the first-launch guide, on the given tab. */
    public static FragmentActivity launch(int tab) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Six seconds of looper time, past the splash countdown.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        main.findViewById(R.id.user_voice_guide).performClick();
        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        // The tabs are filled after the splash, so the test waits until all four are there before
        // clicking one.
        waitFor("tabs", () -> tabs.getChildCount() == 4);
        tabs.getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Runs the main looper, in real time, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 1500 rounds of 10 ms, at least fifteen seconds. The real sleep lets background threads,
        // such as requests to the backend, move on between runs of the looper.
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // The message names what never came.
        throw new AssertionError("timed out: " + what);
    }

    /** The system config, loaded as the splash loads it, so that every endpoint is the backend stand-in. */
    public static void loadConfig() throws Exception {
        // An array so that the callback can set the flag.
        final boolean[] loaded = {false};
        ConfigPresenter presenter = new ConfigPresenter();
        presenter.attachView(new ConfigView() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadError(IflyException error, int retryCount) {
                // A load error ends in an AssertionError carrying its message instead of a silent
                // wait.
                throw new AssertionError(error.getMessage());
            }

            @Override
            public void onLoadSuccess(ConfigInfo info, int retryCount) {
                loaded[0] = true;
            }

            @Override
            public void onLoadFinish() {
            }
        });
        presenter.requestConfig();
        waitFor("sysconfig", () -> loaded[0]);
    }
}
