/*
 * Shows an ad inside ExitAdDialog when the user leaves, and routes the dialog's events back to the
 * ad and to two listeners. The exit button reaches the ExitListener given at construction, and a
 * back press reaches the ExitCallback passed to showAd. Ad clicks go to AdInstance.onClick. On
 * display, the ad's container, button layout and image are registered with the ad. destroy tears
 * down the last non-null ad that showAd received.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.container.AdSlot;

public class ExitAdController {

    private ExitListener exitListener;
    private ExitCallback callback;
    private Activity activity;
    private AdInstance adView;
    private boolean adShown;

    public ExitAdController(Activity activity, ExitListener exitListener) {
        this.activity = activity;
        this.exitListener = exitListener;
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Returns false on the first call after construction or after showAd, and true on each later
     * call until showAd clears the flag again.
     */
    public boolean shouldShowExitAd(AdSlot adSlot) {
        boolean builtInAvailable = true;
        if (!adShown) {
            adShown = true;
            String placeId = activity.getString(R.string.appic_exit_ad_placeid);
            builtInAvailable = false;

        }
        return builtInAvailable;
    }

    public void showAd(AdInstance adInstance, ExitCallback callback) {
        this.callback = callback;
        // Clearing the flag makes the next shouldShowExitAd call return false again.
        this.adShown = false;
        if (adInstance != null) {
            String label;
            adView = adInstance;
            label = activity.getString(R.string.ad_flag);
            if (!TextUtils.isEmpty(adInstance.getDescription())) {
                label = String.format(activity.getString(R.string.ad_flag_placeholder), adInstance.getDescription());
            }

            // The ad id becomes the dialog's image URL. Type 9003 makes the dialog attach no click
            // listener to the image or the button area.
            new ExitAdDialog(activity, adInstance.getAdId(), label, new ExitAdDialog.ExitAdListener() {
                @Override
                public void onExitClicked() {
                    if (exitListener != null) {
                        exitListener.onAdExit();
                    }
                }

                @Override
                public void onAdClicked(int clickSource, View clickedView, Point downPoint, Point upPoint) {
                    adInstance.onClick(activity, clickedView, downPoint, upPoint);
                }

                @Override
                public void onAdShown(View imageView, ViewGroup buttonLayout, ViewGroup adContainer) {
                    adInstance.registerContainer(adContainer);
                    adInstance.registerContainer(buttonLayout);
                    adInstance.registerView(imageView);
                }

                @Override
                public void onDialogBack() {
                    // Reads the field rather than the parameter, so the callback from the most
                    // recent showAd call is the one notified.
                    if (ExitAdController.this.callback != null) {
                        ExitAdController.this.callback.onExit();
                    }
                }
            }, 9003).show();
        }
    }

    public interface ExitListener {
        void onAdExit();
    }

    public interface ExitCallback {
        void onExit();
    }
}
