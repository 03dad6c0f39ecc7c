/*
 * Converts a one-time stored stream volume into a boost ratio; the stored value is removed when
 * read, so it is used once.
 */
package com.alnedex.hmreader.app.biz.tts.volume;

import android.os.Build;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.ys.core.util.log.Logging;

public class VolumeProgressLoader {

    /**
     * Stored values above maxVolume encode the boost. Example: maxVolume 15, step 1: stored 16
     * gives 1.5, 17 gives 3.0, anything else 1.0.
     */
    public static float loadVolumeRatio(int maxVolume){

        int streamVolume = PreferenceUtils.getInstance().getInt("settings_current_volume");
        PreferenceUtils.getInstance().remove("settings_current_volume");

        Logging.d("VolumeProgressLoader", "loadVolume()| storedVolume= " + streamVolume);

        float ratio;
        int step = getStepForVolume(maxVolume);

        if(streamVolume == maxVolume + step){
            ratio = VolumeRaiseManager.mediumRatio;
        }else if(streamVolume == maxVolume + 2 * step){
            ratio = VolumeRaiseManager.maxRatio;
        }else {
            ratio = VolumeRaiseManager.normalRatio;
        }

        return ratio;
    }

    /**
     * Step is 4 only on Meizu devices whose max is 60; every other device uses 1.
     */
    private static int getStepForVolume(int maxVolume) {
        return isMeizu() && maxVolume == 60 ? 4 : 1;
    }

    public static boolean hasStoredVolume(){
        return PreferenceUtils.getInstance().existsKey("settings_current_volume");
    }

    public static boolean isMeizu(){
       return Build.MANUFACTURER.equalsIgnoreCase("meizu");
    }
}
