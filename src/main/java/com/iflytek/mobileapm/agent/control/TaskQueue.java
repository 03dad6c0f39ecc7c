/*
 * Buffers ApmData from producer threads in two queues, PROBLEM and STATISTICAL, capped together at
 * 500 items. enqueue adds under the class lock and, once more than 400 items were already waiting,
 * posts the single shared DequeueTask to the writer handler. dequeue then drains both queues under
 * the same lock, problem items first. Outside the lock it hands each item to the module that
 * ApmController.getModule returns for the item's name.
 */
package com.iflytek.mobileapm.agent.control;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.ApmData;
import com.iflytek.mobileapm.agent.basemodule.ApmDataType;
import com.iflytek.mobileapm.agent.basemodule.ApmModule;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 耗时信息、统计信息缓存队列，数据达到阈值后分发给对应的Module处理。
 */
public class TaskQueue {


    private static final String LOG_TAG = "mobileapm_TaskQueue";
    private static final int MAX_QUEUE_SIZE = 500;
    /**
     * Evaluates to 400: 500 * 0.8 = 400.0, truncated by the int cast.
     */
    private static final int DISPATCH_THRESHOLD = (int) (MAX_QUEUE_SIZE * 0.8);
    private static Queue<ApmData> problemQueue = new ConcurrentLinkedQueue<>();
    private static Queue<ApmData> statisticalQueue = new ConcurrentLinkedQueue<>();
    /**
     * Scratch list, filled under the lock and iterated outside it; dequeue clears it in finally.
     */
    private static List<ApmData> temp = new LinkedList<>();
    /**
     * One shared instance, so removeCallbacks can find and remove an earlier posting.
     */
    private static final Runnable DEQUEUE = new DequeueTask();

    /**
     * 按数据类型存入对应的队列
     *
     * @param data 数据
     */
    public static void enqueue(final ApmData data) {

        if (data == null) {
            Logging.d(LOG_TAG, "TaskQueue receiving apmData is null");
            return;
        }

        if (Logging.isDebugLogging()) {
            Logging.d(LOG_TAG, data.getClass().getName() + "  TaskQueue cache " + data.toString());
        }

        synchronized (TaskQueue.class) {
            // The size is taken before this item is added, so both the cap check and the dispatch
            // check use the count without it.
            int currentQueueSize = problemQueue.size() + statisticalQueue.size();

            if (currentQueueSize < MAX_QUEUE_SIZE) {
                // Items of any other type are dropped without being stored.
                if (data.getType() == ApmDataType.PROBLEM) {
                    problemQueue.offer(data);
                } else if (data.getType() == ApmDataType.STATISTICAL) {
                    statisticalQueue.offer(data);
                } else if (Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "not support type:" + data.getType());
                }
            } else {
                // 队列已满：PROBLEM数据挤掉一条旧数据，优先挤掉统计数据
                if (data.getType() == ApmDataType.PROBLEM) {
                    // At capacity a STATISTICAL item is discarded outright. A PROBLEM item instead
                    // evicts the oldest statistical item if there is one, otherwise the oldest
                    // problem item, which keeps the total at 500.
                    if (!statisticalQueue.isEmpty()) {
                        statisticalQueue.poll();
                    } else {
                        problemQueue.poll();
                    }
                    problemQueue.offer(data);
                }
                if (Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "queue | queue size > DEFAULT_CACHE_LIMIT(500), discard " + data);
                }
            }

            // 当数据留存达到一定阈值后，立即启动消费者通知更新Module
            if (Logging.isDebugLogging()) {
                Logging.d(LOG_TAG, "task queue size is : " + currentQueueSize);
            }

            // With 401 items already waiting, the 402nd enqueue is the first to trigger; below
            // that, data stays queued. Removing before posting keeps at most one DequeueTask
            // pending, however many producers cross the threshold.
            if (currentQueueSize > DISPATCH_THRESHOLD) {
                //防止重复调用队列数据消费
                ApmThreads.getWriterHandler().removeCallbacks(DEQUEUE);
                ApmThreads.getWriterHandler().post(DEQUEUE);
            }
        }
    }


    private static void scheduleDispatch() {
        ApmThreads.getWriterHandler().removeCallbacks(DEQUEUE);  // 防止重复调用队列数据消费
        ApmThreads.getWriterHandler().post(DEQUEUE);
    }

    /**
     * 取出队列中的全部数据，交给对应的Module处理
     */
    public static void dequeue() {

        // Draining under the class lock pairs with the lock in enqueue, so no item can be offered
        // between addAll and clear and be lost.
        synchronized (TaskQueue.class) {
            if (problemQueue.isEmpty() && statisticalQueue.isEmpty()) {
                Logging.d(LOG_TAG, "current queue is empty");
                return;
            } else {

                if (!problemQueue.isEmpty()) {
                    //1.PROBLEM数据排在前面
                    temp.addAll(problemQueue);
                    problemQueue.clear();
                }

                if (!statisticalQueue.isEmpty()) {
                    temp.addAll(statisticalQueue);
                    statisticalQueue.clear();
                }
            }
        }

        // 在锁外面处理，可以减少同步时间
        try {
        // Items whose module lookup returns null are dropped, whether the name is unregistered or
        // the controller is not initialized. The finally clause empties temp even if a module's
        // addData throws, so the next drain does not deliver those items again.
        for (ApmData apmData : temp) {
            ApmModule module = ApmController.getInstance().getModule(apmData.getName());
            if (module != null) {
                module.addData(apmData);
                if (Logging.isDebugLogging()) {
                    Logging.i(LOG_TAG, module + " consumer apm data：" + apmData.toString());
                }
            } else {
                if(Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "module name is " + apmData.getName() + ", and ApmData is null");
                }
            }
        }
        } finally {
            temp.clear();
        }
    }


    private static void deliver(List<ApmData> items) {
        for (ApmData apmData : items) {
            ApmModule module = ApmController.getInstance().getModule(apmData.getName());
            if (module != null) {
                module.addData(apmData);
                if (Logging.isDebugLogging()) {
                    Logging.i(LOG_TAG, module + " consumer apm data：" + apmData.toString());
                }
            } else {
                if(Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "module name is " + apmData.getName() + ", and ApmData is null");
                }
            }
        }
    }


    private static int size() {
        return problemQueue.size() + statisticalQueue.size();
    }

    public static void clear() {
        // Empties both queues without delivering anything; ApmController.cleanup calls this during
        // teardown.
        problemQueue.clear();
        statisticalQueue.clear();
    }
}
