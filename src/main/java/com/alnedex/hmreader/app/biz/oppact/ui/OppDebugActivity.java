/*
 * Debug screen that creates an OppActFloatView from the string "2" and its root layout. It
 * registers that view with the opp module for as long as the activity lives.
 */
package com.alnedex.hmreader.app.biz.oppact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.oppact.OppActFloatView;
import com.alnedex.hmreader.app.biz.oppact.OppPosition;

public class OppDebugActivity extends HMBaseActivity {

    private OppPosition debugPanel;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OppDebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opp_debug);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.root);
        debugPanel = new OppActFloatView("2", rootView);
        // Paired with the removal in onDestroy, so the module does not keep a position bound to
        // this activity's destroyed views.
        ModuleRegistry.getOppModule().addPosition(debugPanel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ModuleRegistry.getOppModule().removePosition(debugPanel);
    }
}
