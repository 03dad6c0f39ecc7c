/*
 * Debug screen that lets a tester send sample messages through the message module. Two checkboxes
 * choose whether the message is shown inside or outside the app, and they are kept mutually
 * exclusive. Each of the three buttons refuses to send until one box is ticked. It then builds a
 * Message whose title and text are the same string, sets notifyType from the ticked box and a
 * fixed scene number, and hands it to ModuleRegistry.getMessageModule().showAppMessage. Only the
 * second button also attaches a JSON params string.
 */
package com.alnedex.hmreader.app.biz.message.debug.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.lib_biz.message.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugActivity extends HMThemeBaseActivity {
    private CheckBox innerCheckBox;
    private CheckBox outerCheckBox;

    /**
     * Launches this screen with an explicit intent built from the caller's activity.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because both bind methods look views up by id and then
        // cast and use them straight away.
        setContentView(R.layout.message_activity_debug);
        bindCheckBoxes();
        bindButtons();
    }

    private void bindCheckBoxes() {
        innerCheckBox = (CheckBox) findViewById(R.id.checkbox_inner);
        // Checking one box unchecks the other, so at most one is ticked, though both may be
        // unticked. The programmatic uncheck fires the other listener with false, which does
        // nothing, so the two listeners do not trigger each other in a loop.
        innerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // outerCheckBox is assigned a few lines below; this works because the listener
                    // only runs on a check change that happens after binding.
                    outerCheckBox.setChecked(false);
                }
            }
        });
        outerCheckBox = (CheckBox) findViewById(R.id.checkbox_outter);
        outerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    innerCheckBox.setChecked(false);
                }
            }
        });
    }

    private void bindButtons() {
        findViewById(R.id.btn_uservoice_recommend_success)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a ticked box the notify type cannot be chosen, so the click only
                    // shows a toast asking for a choice and sends nothing.
                    if (!isAnyChecked()) {
                        showToast("请勾选应用内或者应用外");
                        return;
                    }
                    Message message = new Message();
                    message.title = "你的声音推荐成功";
                    message.text = "你的声音推荐成功";
                    // notifyType is 0 for inside the app and 1 for outside. Because the boxes
                    // exclude each other, a false result here means the outer box is the ticked
                    // one.
                    if (isInnerChecked()) {
                        message.notifyType = 0;
                    } else {
                        message.notifyType = 1;
                    }
                    // Each button sends its own fixed scene value: 10 here, and 11 and 12 for the
                    // other two buttons.
                    message.scene = 10;
                    ModuleRegistry.getMessageModule().showAppMessage(message);
                }
            });

        findViewById(R.id.btn_uservoice_recommend_failed)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAnyChecked()) {
                        showToast("请勾选应用内或者应用外");
                        return;
                    }
                    Message message = new Message();
                    message.title = "你的声音推荐失败";
                    message.text = "你的声音推荐失败";
                    if (isInnerChecked()) {
                        message.notifyType = 0;
                    } else {
                        message.notifyType = 1;
                    }
                    message.scene = 11;

                    // Only this variant carries params: a JSON object with a single url entry,
                    // converted to a string before it is stored on the message.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", "http://www.baidu.com");
                    } catch (JSONException e) {
                        ExceptionHandler.handle(e);
                    }
                    message.params = jsonObject.toString();
                    ModuleRegistry.getMessageModule().showAppMessage(message);
                }
            });

        findViewById(R.id.btn_uservoice_recommend_revoke)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isAnyChecked()) {
                        showToast("请勾选应用内或者应用外");
                        return;
                    }
                    Message message = new Message();
                    message.title = "你的声音撤销推荐成功";
                    message.text = "你的声音撤销推荐成功";
                    if (isInnerChecked()) {
                        message.notifyType = 0;
                    } else {
                        message.notifyType = 1;
                    }
                    message.scene = 12;
                    ModuleRegistry.getMessageModule().showAppMessage(message);
                }
            });
    }

    /**
     * True when either box is ticked; every button checks this before building a message.
     */
    private boolean isAnyChecked() {
        return innerCheckBox.isChecked() || outerCheckBox.isChecked();
    }

    /**
     * The outer box is never read directly. Once isAnyChecked has passed, false here means the
     * outer box is ticked.
     */
    private boolean isInnerChecked() {
        return innerCheckBox.isChecked();
    }
}
