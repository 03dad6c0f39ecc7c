/*
 * Turns hardware volume key presses into steps of the TTS boost kept by VolumeRaiseManager and
 * reports the resulting level in a toast. onKeyEvent forwards volume up or down to the manager,
 * which changes either the system volume or its internal ratio and returns a key type code. Codes
 * that mean the boost changed or is capped produce a message; code 0 means only the system volume
 * moved. A true result consumes the key, while other keys or unexpected codes return false so the
 * caller's default handling runs.
 */
package com.alnedex.hmreader.app.biz.tts.volume;

import me.drakeet.support.toast.ToastCompat;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.Logging;

public class VolumeKeyHandler {

    /**
     * Static so each new tip replaces whichever toast is on screen, even one shown by another
     * handler instance.
     */
    private static Toast toast;

    private final Context context;

    public VolumeKeyHandler(Context context){
        this.context = context;
    }

    /**
     * Up codes: 0 system volume raised below max, 1 system volume just reached max (100%), 2 boost
     * set to 150%, 3 boost set to 300%, -1 already at 300%. Example: ratio 1.5 makes the manager
     * set 3.0 and return 3, so the toast reads 300%.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
                int keyType = VolumeRaiseManager.getInstance(context).handleKeyUp();
                switch (keyType){
                    // The manager has already adjusted the stream itself, so the key is still
                    // consumed without a toast.
                    case 0:
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case -1:
                        showVolumeTip(keyType, KeyEvent.KEYCODE_VOLUME_UP);
                        if (keyType == 2) {
                            showRatio("volume_up", 1.5F);
                        } else if (keyType == 3) {
                            showRatio("volume_up", 3.0F);
                        }
                        break;
                        // Any other code is left unconsumed.
                        default:
                            return false;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Down codes are only 0 (system volume lowered), 1 (150% to 100%) and 2 (300% to
                // 150%).
                keyType = VolumeRaiseManager.getInstance(context).handleKeyDown();
                switch (keyType){
                    case 0:
                        break;
                    case 1:
                    case 2:
                        showVolumeTip(keyType, KeyEvent.KEYCODE_VOLUME_DOWN);
                        if (keyType == 2) {
                            showRatio("volume_down", 1.5F);
                        } else {
                            showRatio("volume_down", 1.0F);
                        }
                        break;
                        default:
                            return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Re-derives the ratio from storage and the current system volume, which may have changed
     * outside this handler.
     */
    public void reloadRatio(){
        VolumeRaiseManager.getInstance(context).reload();
    }

    /**
     * Picks text by key direction and type; a type with no matching case leaves msg null and
     * nothing is shown.
     */
    private void showVolumeTip(int keyType, int keyCode) {
        String msg = null;
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                switch (keyType){
                    case -1:
                    case 3:
                        msg = "音量: 300%\n已达到最大音量";
                        break;
                    case 2:
                        msg = "音量: 150%\n按音量-继续减小音量";
                        break;
                    case 1:
                        msg = "音量: 100%\n按音量-继续减小音量";
                        break;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                switch (keyType){
                    case -1:
                    case 3:
                        msg = "音量: 300%\n已达到最大音量";
                        break;
                    case 2:
                        msg = "音量: 150%\n按音量+继续增大音量";
                        break;
                    case 1:
                        msg = "音量: 100%\n按音量+继续增大音量";
                        break;
                }
                break;

        }
        if(msg != null){
            showToast(msg);
        }
    }

    /**
     * Cancels the previous toast first so rapid presses replace each other instead of queueing;
     * the application context keeps the static toast from holding an activity.
     */
    private void showToast(final String msg){
        if(toast != null){
            toast.cancel();
        }
        Logging.d("VolumeRaiseHelper", "jdoe showToast");
        toast = ToastCompat.makeText(IflyApplication.getApp(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showRatio(String message, float ratio){
    }
}
