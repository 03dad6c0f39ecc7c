/*
 * Temporarily moves one MotionEvent to new coordinates and restores it later in last-in, first-out
 * order, so the same event object can be shifted into a child's coordinate space and put back
 * afterwards. push saves the current location before overwriting it, and pop reapplies the most
 * recently saved pair. Calls must be balanced: a pop with nothing saved throws
 * IllegalStateException.
 */
package com.iflytek.lab.util;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Stack;

/**
 * 用于在View的事件分发中，将事件分发给子View
 */
public class MotionEventStack {

    /**
     * 存放坐标信息的堆栈
     */
    private Stack<PointF> pointFs;
    /**
     * 事件对象
     */
    private final MotionEvent event;

    /**
     * 创建堆栈
     *
     * @param event 事件对象
     *
     */
    private MotionEventStack(MotionEvent event) {
        this.pointFs = new Stack<>();
        this.event = event;
    }


    public static final MotionEventStack create(MotionEvent event) {
        return new MotionEventStack(event);
    }

    /**
     * 压入指定坐标
     *
     * @param x 坐标x
     * @param y 坐标y
     */
    public MotionEventStack push(float x, float y) {
        // The location is saved before setLocation changes it, so pop can restore it.
        final float oldX = this.event.getX();
        final float oldY = this.event.getY();

        this.pointFs.push(new PointF(oldX, oldY));

        this.event.setLocation(x, y);
        return this;
    }

    /**
     * 弹出之前的坐标
     *
     */
    public MotionEventStack pop() {
        if (this.pointFs.isEmpty()) {
            throw new IllegalStateException("堆栈为空");
        }

        final PointF pointF;

        pointF = this.pointFs.pop();

        this.event.setLocation(pointF.x, pointF.y);
        return this;
    }

    public MotionEvent getEvent() {
        return this.event;
    }
}
