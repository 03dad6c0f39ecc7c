/*
 * Collects one outcome per request target and fires a single listener on the UI thread when as
 * many distinct targets have reported as the set count, or when the timer from start() fires
 * first. Outcomes go into mStatusMap under its lock, and mResultNotified gates the flow: once it
 * is set, further reports are ignored and the getters split mTargetList into success, fail and
 * timed-out lists. Callers set the count, listener and timeout and add targets before calling
 * start().
 */
package com.iflytek.lab.widget.commonlist.utils;

import com.iflytek.lab.handler.Dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求协作器，协作多个请求，当全部结束或超时时触发回调
 */
public class RequestComposer {
    /**
     * Milliseconds before checkTimeout runs; the default is 5 * 1000 = 5000. start() reads it when
     * posting, so setTimeOut must be called first.
     */
    private int mTimeOut = 5 * 1000;
    private int mRequestCount; //总请求数
    /**
     * Once true, the notify methods return early and the getters begin returning entries; nothing
     * resets it, so each instance covers a single round.
     */
    private volatile boolean mResultNotified; //是否已通知
    private OnRequestsFinishListener mRequestsFinishListener; //请求结束监听器
    private final Map<Object, Boolean> mStatusMap = new HashMap<>(); //请求结果map,用于记录请求是否成功
    private final List<Object> mTargetList = new ArrayList<>(); //请求目标列表,用于区分多个请求对应的目标

    /**
     * 设置总的请求数量
     *
     * @param count
     */
    public void setRequestCount(int count) {
        mRequestCount = count;
    }

    /**
     * 设置请求完成监听
     *
     * @param listener
     */
    public void setRequestsFinishListener(OnRequestsFinishListener listener) {
        mRequestsFinishListener = listener;
    }

    /**
     * 设置超时
     *
     * @param timeout 毫秒
     */
    public void setTimeOut(int timeout) {
        mTimeOut = timeout;
    }

    /**
     * 添加请求目标，每个目标返回一个结果
     *
     * @param target
     */
    public void addTarget(Object target) {
        if (target != null) {
            // Only targets added here appear in the getter results; duplicates are not filtered,
            // so a target added twice is listed twice.
            mTargetList.add(target);
        }
    }

    /**
     * 开始计时
     */
    public void start() {
        // The delay counts from this call; if every result arrives first, checkTimeout finds the
        // flag already set and does nothing.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                checkTimeout();
            }
        }, mTimeOut);
    }

    /**
     * 通知单个请求成功
     *
     * @param target
     */
    public void notifySuccess(Object target) {
        if (target != null && !mResultNotified) {
            synchronized (mStatusMap) {
                Boolean success = mStatusMap.get(target);
                // Only a target's first outcome is kept; a repeat report neither overwrites it nor
                // reaches checkFinish.
                if (success == null) {
                    mStatusMap.put(target, true);
                    checkFinish();
                }
            }
        }
    }

    /**
     * 通知单个请求失败
     *
     * @param target
     */
    public void notifyFail(Object target) {
        if (target != null && !mResultNotified) {
            synchronized (mStatusMap) {
                Boolean success = mStatusMap.get(target);
                if (success == null) {
                    mStatusMap.put(target, false);
                    checkFinish();
                }
            }
        }
    }

    /**
     * 获取请求成功的目标列表
     *
     * @return
     */
    public List<Object> getSuccessTargetList() {
        List<Object> resultList = new ArrayList<>();
        if (mResultNotified) {
            for (Object target : mTargetList) {
                Boolean success = mStatusMap.get(target);
                if (success != null && success) {
                    resultList.add(target);
                }
            }
        }
        return resultList;
    }

    /**
     * 获取请求失败的目标列表
     *
     * @return
     */
    public List<Object> getFailTargetList() {
        List<Object> resultList = new ArrayList<>();
        if (mResultNotified) {
            for (Object target : mTargetList) {
                Boolean success = mStatusMap.get(target);
                if (success != null && !success) {
                    resultList.add(target);
                }
            }
        }
        return resultList;
    }

    /**
     * 获取超时的目标列表
     *
     * @return
     */
    public List<Object> getTimeoutTargetList() {
        List<Object> resultList = new ArrayList<>();
        if (mResultNotified) {
            for (Object target : mTargetList) {
                Boolean success = mStatusMap.get(target);
                if (success == null) { //既不成功也不失败,即超时了
                    resultList.add(target);
                }
            }
        }
        return resultList;
    }

    /**
     * 检查请求是否全部完成，触发结束监听
     */
    private void checkFinish() {
        synchronized (mStatusMap) {
            // For example, with a count of 3 the third distinct target to report ends the wait. A
            // count of 0 never matches, since the map already holds an entry here, so only the
            // timeout ends the wait.
            if (mStatusMap.keySet().size() == mRequestCount) {
                mResultNotified = true;
            }
        }
        if (mResultNotified && mRequestsFinishListener != null) {
            // The listener is posted to the UI thread rather than run on the thread that reported
            // the result.
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    mRequestsFinishListener.onRequestsFinish();
                }
            });
        }
    }

    /**
     * 检查是否超时
     */
    private void checkTimeout() {
        if (!mResultNotified) { //结果还未通知,表明超时
            // Setting the flag freezes the result, so targets still missing from the map are
            // reported by getTimeoutTargetList from now on.
            mResultNotified = true;
            if (mRequestsFinishListener != null) {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mRequestsFinishListener.onRequestsFinish();
                    }
                });
            }
        }
    }

    /**
     * 请求完成监听,成功、失败或超时都会触发
     */
    public interface OnRequestsFinishListener {
        void onRequestsFinish();
    }
}
