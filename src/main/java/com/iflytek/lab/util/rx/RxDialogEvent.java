package com.iflytek.lab.util.rx;

public class RxDialogEvent {

    /**
     * Type codes that onNext uses to decide how to interpret data.
     */
    public static final int EVENT_TYPE_NORMAL = 1; // 普通事件
    public static final int EVENT_TYPE_KEY = 2; // 键盘事件

    public int eventType;
    public Object data;

    public RxDialogEvent(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }

}
