/*
 * Signs in against the test server and opens the profile screen from the intent that
 * MineInformationActivity.start records. It checks the fields filled from the server's profile. It
 * then saves a new nickname through the back key and uploads a small JPEG as the avatar, polling
 * each time until the module's user object reflects the change.
 */
package com.alnedex.hmreader.app.biz.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.MineInformationActivity;
import com.alnedex.hmreader.app.biz.user.userinfo.ui.MineInformationActivity_;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: shown from the server; a new nickname and an avatar picture go to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ProfileTest {

    @Test
    public void profileIsShownAndNicknameAndAvatarAreSaved() throws Exception {
        Account.signIn("13800000001");
        IUserModule module = ModuleRegistry.getUserModule();
        // start records an intent on the application's shadow instead of launching anything; the
        // next line builds the generated activity from that intent.
        MineInformationActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Activity screen = Robolectric.buildActivity(MineInformationActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        EditText nickname = screen.findViewById(R.id.nickname);
        assertEquals("读者一号", nickname.getText().toString());
        assertEquals("合肥", ((TextView) screen.findViewById(R.id.area)).getText().toString());

        nickname.setText("夜读者");
        // The back key, not a button, triggers the save; the wait below treats the screen's
        // finishing as the sign that the nickname was saved.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Account.waitFor("nickname saved", screen::isFinishing);
        assertEquals("夜读者", module.getUser().getUserNickName());

        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 bitmap compressed at quality 50 gives a real but tiny JPEG file for the
            // upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        // No listener is passed, so the upload's outcome is read from the user object in the poll
        // below.
        module.modifyIcon(picture.getAbsolutePath(), false, null);
        // String.valueOf turns a still-null avatar into "null", so the poll keeps waiting instead
        // of throwing.
        Account.waitFor("avatar uploaded", () -> String.valueOf(module.getUser().getUserAvatar()).contains("/files/avatar/"));
    }
}
