/*
 * Application base that, at startup, fills the shared display fields in DisplayUtils from the
 * device's metrics and then initializes Fresco.
 */
package com.renvozo.adlibrary;

import android.app.Application;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renvozo.adlibrary.utils.DisplayUtils;

public class LBaseApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        initDisplayOpinion();
        Fresco.initialize(this);
    }

    private void initDisplayOpinion() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DisplayUtils.density = dm.density;
        DisplayUtils.densityDpi = dm.densityDpi;
        DisplayUtils.screenWidthPixels = dm.widthPixels;
        DisplayUtils.screenHeightPixels = dm.heightPixels;
        // The dip sizes are derived from the same pixel counts stored above, so both sets describe
        // the screen as measured at startup.
        DisplayUtils.screenWidthDip = DisplayUtils.pxToDip(getApplicationContext(), dm.widthPixels);
        DisplayUtils.screenHeightDip = DisplayUtils.pxToDip(getApplicationContext(), dm.heightPixels);
    }
}
