/*
 * Writes the login preferences before init, so the module starts signed in without any server,
 * then edits, logs out and checks that an edit by a logged-out user fails. The other two tests
 * call static helpers on plain values.
 */
package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl;
import com.alnedex.hmreader.app.biz.user.userinfo.view.LoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user module: a signed-in profile is edited locally at once, logout drops it, and a
 * logged-out user can't edit; cached balance and VIP data are reused only while fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {

    @Test
    public void profileEditLogoutAndEditRefusedWhenLoggedOut() {
        // The user id and the login flag must be stored before init, since init is what reads them
        // as a signed-in user.
        PreferenceUtils.getInstance().putString("app_user_id", "123456789012");
        PreferenceUtils.getInstance().putBoolean("app_user_is_login", true);
        UserModuleImpl module = new UserModuleImpl();
        module.init(RuntimeEnvironment.getApplication());
        assertTrue(module.isLogin());
        assertEquals("123456789012", module.getUserId());

        module.modifySign("爱读书", null);
        assertEquals("爱读书", module.getUser().getUserPersonality());

        // After deleteUserInfo the id falls back to twelve zeros, which userIdRule below shows is
        // not a valid id.
        module.deleteUserInfo(module.getUser());
        assertFalse(module.isLogin());
        assertEquals("000000000000", module.getUserId());

        final String[] failure = new String[1];
        // A refusal arrives through onFailure; onSuccess writes a marker, so a wrong success would
        // fail the equality below.
        module.modifyNickName("新昵称", true, new LoginListener() {
            @Override
            public void onSuccess(String userId, String key, String value) {
                failure[0] = "success";
            }

            @Override
            public void onFailure(String userId, String key, String value, IflyException exception) {
                failure[0] = exception.getCode();
            }
        });
        // The listener is reached through the main looper, so the looper is idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals("-9999", failure[0]);
    }

    @Test
    public void cachedDataIsReusedOnlyWhileFresh() {
        long now = System.currentTimeMillis();
        Object cached = new Object();
        // With a false first argument and a non-null cache, a query one minute old needs no new
        // one, so MIN_QUERY_TIME_INTERVAL must exceed one minute for this to hold.
        assertFalse(UserModuleImpl.needQuery(false, now - 60 * 1000L, cached));
        // A true first argument asks again even for a query made just now.
        assertTrue(UserModuleImpl.needQuery(true, now, cached));
        assertTrue(UserModuleImpl.needQuery(false, now, null));
        // One second beyond the interval already counts as stale.
        assertTrue(UserModuleImpl.needQuery(false, now - UserModuleImpl.MIN_QUERY_TIME_INTERVAL - 1000L, cached));
    }

    @Test
    public void userIdRule() {
        assertTrue(UserUtils.isValidUserId("123456789012"));
        assertFalse(UserUtils.isValidUserId("000000000000"));
        assertFalse(UserUtils.isValidUserId(" "));
        assertFalse(UserUtils.isValidUserId(null));
    }
}
