package com.alnedex.hmreader.app.biz.user;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.domain.UserTag;
import com.alnedex.hmreader.app.biz.user.userinfo.ThirdPartyLogin;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login by phone number and verify code: the screen asks for a code only for a well-formed
 * number, so an empty or malformed one never reaches the server; the code the server sent signs
 * the user in, and the server answers the user's tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class LoginTest {

    @Test
    public void signsInWithTheCodeTheServerSent() throws Exception {
        IUserModule module = ModuleRegistry.getUserModule();
        Account.signIn("13800000001");
        assertTrue(module.isLogin());
        assertEquals("800001", module.getUserId());
        assertEquals("读者一号", module.getUser().getUserNickName());
        final List<UserTag> local = module.getTags();
        Account.waitFor("the server's tags", () -> module.getTags() != local);
        assertEquals(1, module.getTags().get(0).tagScore);
    }

    /** (Its screen runs the main looper, so that the guest id query of the app's start has ended before the next test.) */
    @Test
    public void noCodeIsAskedForAMissingOrMalformedNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity2_.class).putExtra("run.mode", 1);
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        EditText phone = activity.findViewById(R.id.phone_input);
        Button getCode = activity.findViewById(R.id.btn_get_code);

        getCode.performClick();
        assertTrue("empty number: no request, button stays on", getCode.isEnabled());

        phone.setText("12800000000");
        getCode.performClick();
        assertTrue("malformed number: no request", getCode.isEnabled());

        assertTrue(LoginActivity2.isPhone(" 19912345678 "));
        assertFalse(LoginActivity2.isPhone(null));
        assertFalse(LoginActivity2.isPhone("1381234567"));
        assertFalse(LoginActivity2.isPhone("138123456789"));
        assertFalse(LoginActivity2.isPhone("1381234567a"));
    }

    /** A QQ profile that the login refuses, or that lacks its gender (here or on the login screen), takes the loading dialog away again. */
    @Test
    public void aFailedThirdPartyLoginClosesItsLoadingDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity2_.class).putExtra("run.mode", 1);
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        ThirdPartyLogin login = new ThirdPartyLogin(activity, null);
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("gender", activity.getString(R.string.gender_male));
        login.onComplete(ShareSDK.getPlatform(QQ.NAME), Platform.ACTION_USER_INFOR, profile);
        ShadowLooper.idleMainLooper();
        assertFalse("refused", ShadowDialog.getLatestDialog().isShowing());
        login.onComplete(ShareSDK.getPlatform(QQ.NAME), Platform.ACTION_USER_INFOR, new HashMap<>());
        ShadowLooper.idleMainLooper();
        assertFalse("no gender", ShadowDialog.getLatestDialog().isShowing());
        activity.onComplete(ShareSDK.getPlatform(QQ.NAME), Platform.ACTION_USER_INFOR, new HashMap<>());
        ShadowLooper.idleMainLooper();
        assertFalse("no gender on the login screen", ShadowDialog.getLatestDialog().isShowing());
    }
}
