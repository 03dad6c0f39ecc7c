package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of this part share: the backend's config loaded as the splash does, sign-in on the login screen, waiting. */
public final class Account {

    /**
     * Holds only static helpers, so it has no instances.
     */
    private Account() {
    }

    /** Runs the main looper, in real time, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        Screens.waitFor(what, condition);
    }

    /** The system config of the backend stand-in, so that every endpoint is the stand-in, on a device with an id. */
    public static void loadConfig() throws Exception {
        // Any fixed value gives the device an id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        Screens.loadConfig();
    }

    /**
     * The config loaded and the guest id had (the query of the app's start went out before the
     * config pointed at the stand-in, and may still end in a failure that is taken here).
     */
    public static void connect() throws Exception {
        loadConfig();
        final int[] guest = {0};
        // At most two queries: the first may take the error of the start's earlier query, and the
        // loop ends once a guest id has come (1).
        for (int i = 0; i < 2 && guest[0] != 1; i++) {
            // Reset so each wait is for this query's own answer.
            guest[0] = 0;
            ModuleRegistry.getUserModule().queryNeedUserId(new QueryCallback() {
                public CallHandler startQuery(String userId) {
                    guest[0] = 1;
                    return null;
                }

                public void onQueryError(IflyException e) {
                    // -1 ends this wait only; the loop asks once more.
                    guest[0] = -1;
                }
            });
            waitFor("guest id", () -> guest[0] != 0);
        }
    }

    /** Signs in on the login screen with the verify code that the server sends to the phone. */
    static void signIn(String phone) throws Exception {
        connect();
        HMBaseActivity host = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        ModuleRegistry.getUserModule().login(host, null, null, false);
        enterCode(host, phone);
    }

    /** On the login screen that the host started last: the phone, the code the server sent it, and the result back to the host. */
    public static void enterCode(Activity host, String phone) throws Exception {
        // Takes the intent off the host's started list, so the login screen must be the last one
        // the host started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor("verify code", () -> BackendServer.issuedCode(phone) != null);
        ((EditText) login.findViewById(R.id.code_input)).setText(BackendServer.issuedCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // Finishing means the code was taken and the result set.
        waitFor("code taken", login::isFinishing);
        ShadowActivity screen = shadowOf(login);
        // Robolectric does not carry a result between activities built apart, so it is handed to
        // the host here.
        shadowOf(host).receiveResult(intent, screen.getResultCode(), screen.getResultIntent());
    }
}
