/*
 * Collects string tags in a list that only grows as EventBus events arrive, and offers static
 * checks that compare a tag string with fixed numeric strings. Each subscriber adds its tag only
 * when it is absent, so the list holds no duplicates and nothing here removes a tag. The handlers
 * run only on an instance registered with an EventBus.
 */
package com.alnedex.hmreader.app.biz.common;

import com.alnedex.hmreader.app.event.LogoutEvent;
import com.alnedex.hmreader.app.event.PayloadEvent;
import com.alnedex.hmreader.app.event.ValueEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class UserTagManager {

    /**
     * Starts empty, so the handlers can add tags as soon as any event arrives.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * The constant is the receiver of equals, so a null tag returns false rather than throwing;
     * the same holds for every isTag check below.
     */
    public static boolean isTag0(String tag) {
        return "0".equals(tag);
    }

    public static boolean isTag5(String tag) {
        return "5".equals(tag);
    }

    public static boolean isTag10(String tag) {
        return "10".equals(tag);
    }

    public static boolean isTag11(String tag) {
        return "11".equals(tag);
    }

    public static boolean isTag12(String tag) {
        return "12".equals(tag);
    }

    public static boolean isTag13(String tag) {
        return "13".equals(tag);
    }

    public static boolean isTag14(String tag) {
        return "14".equals(tag);
    }

    public static boolean isTag15(String tag) {
        return "15".equals(tag);
    }

    public static boolean isTag16(String tag) {
        return "16".equals(tag);
    }

    public static boolean isTag18(String tag) {
        return "18".equals(tag);
    }

    @Subscribe
    public void onUserIdChanged(PayloadEvent event) {
        // Any PayloadEvent adds "18", regardless of its contents.
        if (!tags.contains("18")) tags.add("18");
    }

    @Subscribe
    public void onRechargeStatusChanged(LogoutEvent event) {
        if (!tags.contains("4")) tags.add("4");
    }

    @Subscribe
    public void onVipStatusChanged(ValueEvent event) {
        // A null event is ignored. Only a value of exactly 3 adds "12"; a value of 2 leaves the
        // list unchanged.
        if (event == null) return;
        if (event.getValue() == 3) {
            if (!tags.contains("12")) tags.add("12");
        }
    }

}
