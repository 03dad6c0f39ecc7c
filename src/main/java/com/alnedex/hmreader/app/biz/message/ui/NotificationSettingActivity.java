/*
 * Lets the user switch three kinds of notification on or off: book updates, gift expiry and
 * activity messages. Each switch is backed by a boolean preference that defaults to true when
 * nothing has been saved. The screen reads all three values on creation and writes each one back
 * the moment its switch changes, so there is no separate save step.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.os.Bundle;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseActivity;

/**
 * 消息通知设置
 */

public class NotificationSettingActivity extends BaseActivity {

    private NotificationSettingItem bookUpdateItem, giftExpireItem, activityItem;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        bindViews();
    }

    private void bindViews() {
        bookUpdateItem = (NotificationSettingItem) findViewById(R.id.book_update_notification);
        giftExpireItem = (NotificationSettingItem) findViewById(R.id.gift_expire_notification);
        activityItem = (NotificationSettingItem) findViewById(R.id.receive_activity_notification);
        // Settings load before the listeners are attached. This way, setting the initial switch
        // states does not pass through the callbacks and write the same values back.
        loadSettings();
        bindListeners();
    }

    /**
     * 加载消息通知设置
     */
    private void loadSettings() {
        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance();
        // These keys must match the ones written in bindListeners, or a saved choice would not be
        // read back.
        boolean bookUpdate = preferenceUtils.getBoolean("key_book_update_notification", true);
        boolean giftExpire = preferenceUtils.getBoolean("key_gift_expire_notification", true);
        boolean activity = preferenceUtils.getBoolean("key_activity_notification", true);
        bookUpdateItem.setChecked(bookUpdate);
        giftExpireItem.setChecked(giftExpire);
        activityItem.setChecked(activity);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Each callback stores the new state under its own key as soon as the switch changes.
        bookUpdateItem.setOnCheckedChangeListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView switchView, boolean switchState) {
                PreferenceUtils.getInstance().putBoolean("key_book_update_notification", switchState);
            }
        });
        giftExpireItem.setOnCheckedChangeListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView switchView, boolean switchState) {
                PreferenceUtils.getInstance().putBoolean("key_gift_expire_notification", switchState);
            }
        });
        activityItem.setOnCheckedChangeListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView switchView, boolean switchState) {
                PreferenceUtils.getInstance().putBoolean("key_activity_notification", switchState);
            }
        });
    }

}
