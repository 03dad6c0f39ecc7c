/*
 * Hosts AnchorStoreFragment as a full screen with its back image shown, and closes when that back
 * image is tapped. openAnchorStore launches it from any Context, and setImmersiveStatusBar gives
 * the status bar a fixed colour.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.anchor.ui.AnchorStoreFragment;

public class AnchorStoreActivity extends HMBaseActivity {

    public static void openAnchorStore(Context context, Bundle logBundle) {
        // A null context is ignored, and no screen is opened.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AnchorStoreActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }

        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, as Android requires.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_store);
        // The fragment's back callback finishes this activity.
        AnchorStoreFragment fragment = AnchorStoreFragment.newInstanceWithListener(true,
                new AnchorStoreFragment.OnBackClickListener() {
                    @Override
                    public void onBackClicked() {
                        finish();
                    }
                });
        fragment.showBackImage();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void setImmersiveStatusBar() {
        int topColor = getResources().getColor(R.color.white);
        // Only API level 21 exactly gets the gray status bar; every other version keeps white.
        if (IflyHelper.getOSVersionCode() == Build.VERSION_CODES.LOLLIPOP) {
            topColor = getResources().getColor(R.color.theme_gray);
        }
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), null, topColor, true, true, true, false, false);
    }

}
