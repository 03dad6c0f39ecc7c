/*
 * Tests account binding under the backend test application. The first test connects as a guest,
 * opens the bind screen and taps bind. Account.enterCode then fills in the login screen and hands
 * its result back to the bind screen. The bind screen finishes with RESULT_OK and the phone number
 * under "phoneno". The second test opens the login screen directly with run.mode 1 and clicks all
 * four third-party sign-in buttons.
 */
package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.BindAccountActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding an account: a phone number is bound with the code the server sent it; sign-in by
 * QQ, Weibo, WeChat or Huawei ends without a user (no such client or service here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class BindAccountTest {

    @Test
    public void aGuestBindsAPhoneNumber() throws Exception {
        Account.connect();
        Activity screen = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        TextView phone = screen.findViewById(R.id.phone_text);
        // Before binding, the guest's phone label shows the not-bound text.
        assertEquals(screen.getString(R.string.phone_not_bound), phone.getText().toString());

        screen.findViewById(R.id.btn_bind_phone).performClick();
        // enterCode takes the login intent that the bind button started and delivers the login
        // result back to this screen.
        Account.enterCode(screen, "13912340000");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13912340000", shadowOf(screen).getResultIntent().getStringExtra("phoneno"));
    }

    @Test
    public void thirdPartySignInEndsWithoutAUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity2_.class).putExtra("run.mode", 1);
        Activity login = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        login.findViewById(R.id.login_weibo).performClick();
        login.findViewById(R.id.login_huawei).performClick();
        login.findViewById(R.id.login_wechat).performClick();
        // Runs the posted work so the clicks' toasts are shown. Only the latest toast is checked:
        // WeChat was clicked last, so its no-client message is the one that shows.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.no_wechat_client), ShadowToast.getTextOfLatestToast());
        // After all four attempts the login screen stays open and no user is signed in.
        assertFalse(login.isFinishing());
        assertFalse(ModuleRegistry.getUserModule().isLogin());
    }
}
