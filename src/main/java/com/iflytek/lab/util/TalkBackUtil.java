/*
 * Reports whether a spoken-feedback accessibility service whose settings activity name contains
 * "talkback", in any case, is enabled. Only the first service in the enabled list is examined. Any
 * failure, such as a null context, yields false.
 */
package com.iflytek.lab.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.util.Iterator;
import java.util.List;

/**
 * talkback工具类
 */
public class TalkBackUtil {

    /**
     * 是否打开了talkback
     *
     * @param context
     * @return
     */
    public static final boolean isTalkBackOn(Context context) {
        try {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> serviceInfos = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
            Iterator<AccessibilityServiceInfo> iterator = serviceInfos.iterator();
            while (iterator.hasNext()) {
                AccessibilityServiceInfo service = iterator.next();
                String settingsActivityName = service.getSettingsActivityName();
                // The return inside the loop ends it after the first service, and an empty list
                // falls through to false.
                return !TextUtils.isEmpty(settingsActivityName) &&
                        settingsActivityName.toLowerCase().contains("talkback");
            }
        } catch (Exception e) {
        }
        return false;
    }

}
