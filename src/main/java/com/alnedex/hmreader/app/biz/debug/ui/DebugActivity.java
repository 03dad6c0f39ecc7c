/*
 * Debug screen for the server address. It shows the select_server value saved in the debug
 * preferences, and the save button stores the edited text and closes the screen.
 */
package com.alnedex.hmreader.app.biz.debug.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.iflytek.lab.DebugSharedPreference;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;

/**
 * 基础模块调试：设置服务端地址（select_server），空为默认地址，重启后生效
 */
public class DebugActivity extends HMBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_basic);
        final EditText serverView = (EditText) findViewById(R.id.debug_server);
        // The field is empty when nothing has been saved yet.
        serverView.setText(DebugSharedPreference.getInstance().getString("select_server", ""));
        findViewById(R.id.debug_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a blank entry is stored as an empty string. The write is
                // asynchronous, and the screen closes without waiting for it.
                DebugSharedPreference.getInstance().putStringAsync("select_server", serverView.getText().toString().trim());
                finish();
            }
        });
    }
}
