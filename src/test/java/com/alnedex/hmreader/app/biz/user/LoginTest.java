package com.alnedex.hmreader.app.biz.user;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.LoginActivity2_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login by phone number and verify code: the screen asks for a code only for a well-formed
 * number, so an empty or malformed one never reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void verifyCodeIsAskedOnlyForAWellFormedNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity2_.class).putExtra("run.mode", 1);
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2_.class, intent).setup().get();
        EditText phone = activity.findViewById(R.id.phone_input);
        Button getCode = activity.findViewById(R.id.btn_get_code);

        getCode.performClick();
        assertTrue("empty number: no request, button stays on", getCode.isEnabled());

        phone.setText("12800000000");
        getCode.performClick();
        assertTrue("malformed number: no request", getCode.isEnabled());

        phone.setText("13800000000");
        getCode.performClick();
        assertFalse("well-formed number: the code request is on its way", getCode.isEnabled());
    }

    @Test
    public void phoneRule() {
        assertTrue(LoginActivity2.isPhone(" 19912345678 "));
        assertFalse(LoginActivity2.isPhone(null));
        assertFalse(LoginActivity2.isPhone("1381234567"));
        assertFalse(LoginActivity2.isPhone("138123456789"));
        assertFalse(LoginActivity2.isPhone("1381234567a"));
    }
}
