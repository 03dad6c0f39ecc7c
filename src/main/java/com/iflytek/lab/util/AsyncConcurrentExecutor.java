/*
 * Runs a fixed number of AsyncTasks, with at most maxConcurrentTasks running at once, and starts
 * the next index whenever one finishes. Tasks come from a TaskFactory by index, or from a list
 * wrapped in TaskFactoryImpl. Each task's completion is handed to CommonExecutor.execute, and
 * onTaskCompleteAsync then updates the counters, reports progress or the final result, and starts
 * the next task. The counters, the running list and the stopped flag are all guarded by lock.
 */
package com.iflytek.lab.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 多任务并发执行回调通知器<br/>
 */
public class AsyncConcurrentExecutor {

    /**
     * 异步任务接口<br/>
     * 任务完成时，需要通知工作结果，即调用{@link OnAsyncTaskListener#onExecuteComplete(boolean)}<br/>
     */
    public interface AsyncTask {

        /**
         * 执行任务<br/>
         */
        void execute();

        void stop();

        void setOnTaskListener(OnAsyncTaskListener onTaskListener);
    }

    /**
     * 异步任务监听回调<br/>
     */
    public interface OnAsyncTaskListener {

        /**
         * 一个任务完成回调<br/>
         * @param succeed true 表示执行结果成功，false为失败<br/>
         */
        void onExecuteComplete(boolean succeed);
    }

    /**
     * 异步多任务执行监听回调<br/>
     */
    public interface OnAsyncTaskExecuteListener {

        /**
         * 表示任务执行进度<br/>
         *
         * @param finished 已经完成的任务数量<br/>
         * @param success 成功的任务数量<br/>
         * @param total 所有任务的数量<br/>
         * @param currentTask 刚完成的任务<br/>
         */
        void onExecuteProgress(int finished, int success, int total, AsyncTask currentTask);

        /**
         * 当所有任务执行完成后会回调该接口<br/>
         *
         * @param finished 完成的任务数量<br/>
         * @param success 成功的任务数量<br/>
         * @param total 所有任务的数量<br/>
         */
        void onExecuteComplete(int finished, int success, int total);
    }

    /**
     * 任务加载器<br/>
     */
    public interface TaskFactory {

        AsyncTask createTask(int taskIndex);
    }

    /**
     * taskCount is the list size. A maxConcurrentTasks of 0 starts nothing, and a negative value
     * makes the ArrayList constructor throw IllegalArgumentException.
     */
    public AsyncConcurrentExecutor(List<AsyncTask> tasksArray, OnAsyncTaskExecuteListener l,
                                   int maxConcurrentTasks) {
        this.taskFactory = new TaskFactoryImpl(tasksArray);
        this.executeListener = l;
        this.taskCountSameTime = maxConcurrentTasks;
        this.taskCount = tasksArray.size();
        tasks = new ArrayList<>(taskCountSameTime);
    }

    public AsyncConcurrentExecutor(TaskFactory taskFactory, OnAsyncTaskExecuteListener l, int taskCount,
                                   int maxConcurrentTasks) {
        this.taskFactory = taskFactory;
        this.executeListener = l;
        this.taskCountSameTime = maxConcurrentTasks;
        this.taskCount = taskCount;
        tasks = new ArrayList<>(taskCountSameTime);
    }

    /**
     * Starts indexes 0 to min(taskCount, max) - 1 and leaves taskIndex on the last one started, so
     * later completions carry on from the next index. With taskCount 0 nothing starts and no
     * callback ever fires.
     */
    public void start() {
        // 限定任务数不能超过总任务数
        int taskCountLimited = Math.min(taskCount, taskCountSameTime);
        synchronized (lock) {
            for (int i = 0; i < taskCountLimited; ++i) {
                taskIndex = i;
                startTaskByIndexLocked(taskIndex);
            }
        }
    }

    /**
     * The caller must hold lock. A null from the factory becomes a NullAsyncTask, so every index
     * still yields one completion. The listener is set before execute, so a task that finishes at
     * once still reports.
     */
    private void startTaskByIndexLocked(int taskIndex) {
        AsyncTask createdTask = taskFactory.createTask(taskIndex);
        if (createdTask == null) {
            createdTask = new NullAsyncTask();
        }
        tasks.add(createdTask);
        final AsyncTask task = createdTask;
        task.setOnTaskListener(new OnAsyncTaskListener() {
            @Override
            public void onExecuteComplete(final boolean succeed) {
                CommonExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        onTaskCompleteAsync(task, succeed);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Finishes are counted even after stop, but callbacks and new starts happen only while not
     * stopped, and the listener runs with lock held. Every finish except the last reports
     * progress; the last gets onExecuteComplete instead. Example: with 5 tasks and max 2, start
     * runs 0 and 1, and each finish starts the next up to index 4. The fourth finish starts
     * nothing because taskIndex reaches 5, and the fifth calls onExecuteComplete(5, s, 5).
     */
    private void onTaskCompleteAsync(AsyncTask task, boolean succeed) {
        synchronized (lock) {
            tasks.remove(task);
            finishTask++;
            Log.d("xxxxx", "finish:" + finishTask);
            if (succeed)
                successCount++;

            if (!isStopped) {
                if (finishTask == taskCount) {
                    if (executeListener != null) {
                        executeListener.onExecuteComplete(finishTask, successCount, taskCount);
                    }
                } else {
                    taskIndex++;
                    Log.d("xxxxx", "taskIndex:" + taskIndex);
                    if (executeListener != null) {
                        executeListener.onExecuteProgress(finishTask, successCount, taskCount, task);
                    }
                    if (taskIndex < taskCount) {
                        startTaskByIndexLocked(taskIndex);
                    }
                }
            }
        }
    }

    /**
     * 停止任务<br/>
     */
    public void stop() {
        // Stopping is permanent: isStopped is never reset, so this executor cannot be started
        // again.
        synchronized (lock) {
            for (AsyncTask task : tasks) {
                task.stop();
            }
            tasks.clear();
            isStopped = true;
        }
    }

    public int getFinishedCount() {
        synchronized (lock) {
            return finishTask;
        }
    }

    public int getSuccessCount() {
        synchronized (lock) {
            return successCount;
        }
    }

    private int finishTask = 0;
    private int successCount = 0;
    /**
     * Highest task index started so far.
     */
    private int taskIndex;
    private final int taskCount;
    private final int taskCountSameTime;
    private boolean isStopped = false;
    private Object lock = new Object();
    private final OnAsyncTaskExecuteListener executeListener;
    private TaskFactory taskFactory;
    private ArrayList<AsyncTask> tasks;

    /**
     * 从任务列表中按下标取任务
     */
    private static class TaskFactoryImpl implements TaskFactory {

        final List<AsyncTask> tasks;

        public TaskFactoryImpl(List<AsyncTask> tasksArray) {
            this.tasks = tasksArray;
        }

        @Override
        public AsyncTask createTask(int taskIndex) {
            return tasks.get(taskIndex);
        }
    }

    /**
     * createTask 返回 null 时的替代任务，直接以失败结束
     */
    private static class NullAsyncTask implements AsyncTask {
        private OnAsyncTaskListener taskListener;

        @Override
        public void execute() {
            // Completion goes through CommonExecutor rather than firing inside execute, which
            // startTaskByIndexLocked calls with lock held.
            CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
                @Override
                public void onExecuteComplete() {
                    if (taskListener != null) {
                        taskListener.onExecuteComplete(false);
                    }
                }
            }, new CommonExecutor.DoNothing());
        }

        @Override
        public void stop() {

        }

        @Override
        public void setOnTaskListener(OnAsyncTaskListener onTaskListener) {
            this.taskListener = onTaskListener;
        }
    }
}
