/*
 * Shows a screen with three notification switches, for book updates, gift expiry and activities,
 * each backed by a MessageSwitches setting. onCreate sets the layout, then initViews looks up the
 * three NotificationSettingItem views and copies the stored values into them. Only after that does
 * it attach listeners, which write each toggle straight back through the matching MessageSwitches
 * setter. There is no separate save step; each change is handed to MessageSwitches as soon as it
 * happens.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.biz.message.MessageSwitches;
import com.alnedex.hmreader.lib_biz.message.R;

public class MessageSettingsActivity extends HMThemeBaseActivity {

    private NotificationSettingItem bookUpdateItem;
    private NotificationSettingItem giftExpireItem;
    private NotificationSettingItem receiveActivityItem;

    /**
     * Static launcher: copies any extras from the bundle (null is allowed) into an explicit intent
     * for this activity and starts it from the given context.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, MessageSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls look up the
        // setting items inside it.
        setContentView(R.layout.lib_biz_message_activity_message_settings);

        initViews();
    }

    private void initViews() {
        bookUpdateItem = (NotificationSettingItem) findViewById(R.id.book_update_notification);
        giftExpireItem = (NotificationSettingItem) findViewById(R.id.gift_expire_notification);
        receiveActivityItem = (NotificationSettingItem) findViewById(R.id.receive_activity_notification);

        // Stored states are applied before any listener is bound, so loading them cannot reach the
        // MessageSwitches setters and write the same values back.
        initSettings();
        bindListeners();
    }

    private void initSettings() {
        boolean isBookUpdateNotification = MessageSwitches.isBookUpdateNotification();
        boolean isGiftExpireNotification = MessageSwitches.isGiftExpireNotification();
        boolean isActivityNotification = MessageSwitches.isActivityNotification();
        this.bookUpdateItem.setChecked(isBookUpdateNotification);
        this.giftExpireItem.setChecked(isGiftExpireNotification);
        this.receiveActivityItem.setChecked(isActivityNotification);
    }

    private void bindListeners() {
        // The switch's new state is passed unchanged to the matching setter, and the same pattern
        // repeats for the other two items.
        bookUpdateItem.setOnCheckedChangeListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView view, boolean isOpen) {
                MessageSwitches.setBookUpdateNotification(isOpen);
            }
        });

        giftExpireItem.setOnCheckedChangeListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView view, boolean isOpen) {
                MessageSwitches.setGiftExpireNotification(isOpen);
            }
        });

        receiveActivityItem.setOnCheckedChangeListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void switchState(SwitchView view, boolean isOpen) {
                MessageSwitches.setActivityNotification(isOpen);
            }
        });
    }
}
