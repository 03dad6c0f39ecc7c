/*
 * Background thread that drains a queue of write tasks and merges consecutive tasks of the same
 * group, so only the latest one is written when a different group arrives. It wakes every timeout
 * milliseconds. On interruption it drains the rest of the queue and writes the last pending task
 * before ending.
 */
package com.iflytek.lab.util;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 支持将任务放进任务队列，进行WriteTeask的自动保存<br/>
 * 
 */
public class WriteTaskThread extends Thread {

    public static final String TAG = "WriteTaskThread";
    /**
     * A concurrent queue because addTask runs on caller threads while run polls on this thread.
     */
    private ConcurrentLinkedQueue<WriteTask> taskList = new ConcurrentLinkedQueue<WriteTask>();
    /**
     * The latest task not yet written. Only handleTask and run, both on this thread, read or
     * change it.
     */
    private WriteTask prevTask;
    private long timeout = 1000;

    /**
     * The default is 1000 ms, and zero or negative values are ignored.
     */
    public void setTimeout(long timeout) {
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    /**
     * 增加task任务
     *
     * @param task
     */
    public void addTask(WriteTask task) throws IllegalStateException {
        if (this.isInterrupted()) {
            throw new IllegalStateException("线程已经被中断,不能再增加任务了");
        }
        taskList.offer(task);
    }

    private void sleep() {
        try {
            Thread.sleep(timeout);
        } catch (Exception e) {
            Log.d(TAG, "线程已经被中断");
            // 恢复中断标记，使run()的循环能够退出
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 获取WriteTask任务<br/>
     * 比较，同任务或者同任务组的task进行处理<br/>
     * 自动保存操作
     *
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // Thread.interrupted clears the flag as it reads it. sleep sets the flag again when
        // interrupted, so this check sees it and the loop ends.
        while (!this.interrupted()) {
            WriteTask task = taskList.poll();
            while (task != null) {
                handleTask(task);
                task = taskList.poll();
            }
            sleep();
        }

        WriteTask task = taskList.poll();
        while (task != null) {
            handleTask(task);
            task = taskList.poll();
        }

        saveWrite(prevTask);
    }

    private void handleTask(WriteTask task) {
        if (prevTask == null) {
            prevTask = task;
        } else {
            // Example: A1 and A2 in group g, then B1 in group h. A2 replaces A1, B1 causes A2 to
            // be written, and B1 waits for the next group change or for shutdown.
            if (prevTask == task || prevTask.getTaskGroupId().equals(task.getTaskGroupId())) {
                prevTask = task;
            } else {
                saveWrite(prevTask);
                prevTask = task;
            }
        }
    }

    private static void saveWrite(WriteTask task) {
        if (task != null) {
            try {
                // Failures from write are ignored so that the thread keeps running.
                task.write();
            } catch (Exception e) {

            }
        }
    }

}
