package com.iflytek.crashcollect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.crashupload.CrashUpLoadRequest;
import com.iflytek.crashcollect.listener.CrashConfigChangeListener;
import com.iflytek.crashcollect.mimosa.MimosaEntity;
import com.iflytek.crashcollect.mimosa.MimosaReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashConfigChangeListenerTest {

    @Test
    public void statsConfigSwitchesTheMimosaReceiverOnAndOff() {
        Context context = RuntimeEnvironment.getApplication();
        final List<MimosaEntity> uploaded = new CopyOnWriteArrayList<MimosaEntity>();
        // Uploading is enabled first, so entities from the receiver have somewhere to go.
        CrashCollector.setEnableUpload(true, new CrashUpLoadRequest() {
            @Override
            public void uploadMimosa(List<MimosaEntity> mimosaEntityList) {
                uploaded.addAll(mimosaEntityList);
            }

            @Override
            public void uploadCrash(CrashInfo crashInfo) {
            }
        });
        CrashConfigChangeListener listener = new CrashConfigChangeListener(context);

        // "enable" set to "1" switches the receiver on, so the next broadcast is delivered.
        listener.onConfigChange(Collections.<Map>singletonList(Collections.singletonMap("enable", "1")));
        context.sendBroadcast(new Intent(MimosaReceiver.ACTION).putExtra("pid", 12));
        // Idling the main looper delivers the broadcast before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, uploaded.size());
        // The int extra 12 arrives in the entity's extras as the string "12".
        assertEquals("12", uploaded.get(0).extras.get("pid"));

        // "0" switches the receiver off, so this broadcast adds nothing and the count stays at 1.
        listener.onConfigChange(Collections.<Map>singletonList(Collections.singletonMap("enable", "0")));
        context.sendBroadcast(new Intent(MimosaReceiver.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, uploaded.size());
    }
}
