/*
 * Combines a title label and an on/off switch into one row, inflated into this layout from a
 * layout resource. Each constructor calls initView, which reads the notification_text and checked
 * XML attributes to set the starting text and switch state. The public setters forward to the
 * title view or to the switch, so callers never reach the inner switch directly.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.lab.widget.SwitchView;
import com.alnedex.hmreader.lib_biz.message.R;

public class NotificationSettingItem extends RelativeLayout {

    private TextView titleView;
    private SwitchView switchView;

    public NotificationSettingItem(Context context) {
        super(context);
        initView(context, null);
    }

    public NotificationSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NotificationSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the children to this layout, and the returned
        // view is this layout itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.lib_biz_message_item_message_setting, this);
        titleView = (TextView) contentView.findViewById(R.id.text_setting);
        switchView = (SwitchView) contentView.findViewById(R.id.button_switch);

        // A missing notification_text yields a null title and a missing checked yields false, as
        // given by the default below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NotificationSettingItem);

        String title = typedArray.getString(R.styleable.NotificationSettingItem_notification_text);
        boolean buttonState = typedArray.getBoolean(R.styleable.NotificationSettingItem_checked, false);

        titleView.setText(title);
        switchView.setOpened(buttonState);

        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        typedArray.recycle();
    }

    public void setNotificationText(String title) {
        titleView.setText(title);
    }

    public void setChecked(boolean checked) {
        this.switchView.setOpened(checked);
    }


    /**
     * Registers the listener on the inner switch; this row keeps no reference to it.
     */
    public void setOnCheckedChangeListener(SwitchView.OnStateChangedListener onStateChangedListener) {
        this.switchView.setOnStateChangedListener(onStateChangedListener);
    }
}
