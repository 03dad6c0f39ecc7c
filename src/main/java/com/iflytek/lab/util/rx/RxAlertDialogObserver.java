/*
 * Receives the event stream from RxAlertDialog and dispatches each event to a callback. Normal
 * events are routed by their integer code, key events are passed their KeyEvent, and any other
 * event type is passed through unchanged. Subclasses must implement onLeft and onRight; the other
 * callbacks default to no-ops. onSubscribe, onNext and onComplete are final, so the Disposable is
 * discarded and completion is not exposed to subclasses.
 */
package com.iflytek.lab.util.rx;

import android.view.KeyEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RxAlertDialogObserver implements Observer<RxDialogEvent> {

    /**
     * These codes are stored as the data of EVENT_TYPE_NORMAL events. onNext compares against
     * them, and any other integer is sent to onOther.
     */
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int CANCEL = 3;
    public static final int DISMISS = 4;

    /**
     * Single shared instances used by every dialog, so onNext matches on the data value rather
     * than on object identity.
     */
    public static final RxDialogEvent EVENT_NONE = new RxDialogEvent(RxDialogEvent.EVENT_TYPE_NORMAL, NONE);
    public static final RxDialogEvent EVENT_LEFT = new RxDialogEvent(RxDialogEvent.EVENT_TYPE_NORMAL, LEFT);
    public static final RxDialogEvent EVENT_RIGHT = new RxDialogEvent(RxDialogEvent.EVENT_TYPE_NORMAL, RIGHT);
    public static final RxDialogEvent EVENT_CANCEL = new RxDialogEvent(RxDialogEvent.EVENT_TYPE_NORMAL, CANCEL);
    public static final RxDialogEvent EVENT_DISMISS = new RxDialogEvent(RxDialogEvent.EVENT_TYPE_NORMAL, DISMISS);

    @Override
    final public void onSubscribe(Disposable d) {

    }

    @Override
    final public void onNext(RxDialogEvent event) {
        if (event.eventType == RxDialogEvent.EVENT_TYPE_NORMAL) {
            // 普通事件
            int val = (int) event.data;
            if (val == LEFT) {
                onLeft();
            } else if (val == RIGHT) {
                onRight();
            } else if (val == CANCEL) {
                onNormalCancel();
            } else if (val == DISMISS) {
                onDismiss();
            } else {
                onOther(val);
            }
        } else if (event.eventType == RxDialogEvent.EVENT_TYPE_KEY) {
            // 键盘事件
            onKeyEvent((KeyEvent)event.data);
        } else {
            // 其他事件
            onOtherEvent(event);
        }
    }

    @Override
    final public void onComplete() {

    }

    /**
     * 其他事件处理
     * @param event
     */
    public void onOtherEvent(RxDialogEvent event) { }

    /**
     * 键盘事件触发
     * @param event
     */
    public void onKeyEvent(KeyEvent event) { }

    /**
     * 左按钮点击
     */
    public abstract void onLeft();

    /**
     * 右按钮点击
     */
    public abstract void onRight();

    /**
     * 取消
     */
    public void onNormalCancel() { }

    /**
     * 关闭
     */
    public void onDismiss() { }

    /**
     * 其他，在扩展功能的时候，可以在这里收到
     * @param val
     */
    public void onOther(int val) { }

    /**
     * 事件发生错误
     * @param e
     */
    @Override
    public void onError(Throwable e) { }

}
