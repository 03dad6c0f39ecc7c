/*
 * Runs a list of tasks on a fixed-size thread pool and keeps at most threadCount of them in flight
 * at once. execute starts the first batch, and each task reports back through its completion
 * listener into doNextTask. doNextTask counts the finish, posts a progress callback and then
 * either submits the next pending task or, after the last one, posts the final completion and
 * shuts the pool down. taskList, finishTask and threadPoolExecutor are shared with pool threads
 * and are only touched while holding this object's lock. cancel nulls the pool, so any completions
 * that arrive later are ignored.
 */
package com.iflytek.lab.util;

import com.iflytek.lab.handler.Dispatch;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务并发执器行
 *
 */
public class ConcurrentExecutor {

    /**
     * Core size is threadCount and the queue is unbounded, so the pool never grows past its core
     * size once that size is at least 1.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    private int threadCount;
    private int taskCount;
    private OnTaskExecuteListener listener;

    /**
     * Private copy of the pending tasks, drained from the front by execute and doNextTask.
     */
    private List<ConcurrentTask> taskList;

    /**
     * Number of tasks whose completion listener has fired, including tasks that threw inside
     * SyncTask.
     */
    private int finishTask = 0;

    final private static String TAG = "ConcurrentExecutor";

    /**
     * Caps concurrency at 5: a list of 3 tasks gives 3 threads and a list of 12 gives 5.
     */
    private static final int selThreadCount(List<? extends ConcurrentTask> taskList) {
        int count = ListUtils.size(taskList);
        count = count >= 5 ? 5 : count;
        return count;
    }

    public ConcurrentExecutor(List<? extends ConcurrentTask> taskList, OnTaskExecuteListener listener) {
        this(selThreadCount(taskList),taskList, listener);
    }

    /**
     *
     * @param threadCount 并发线程数
     * @param taskList 并发所要执行的任务
     * @param listener 任务执行的情况
     */
    public ConcurrentExecutor(int threadCount, List<? extends ConcurrentTask> taskList, OnTaskExecuteListener listener) {
        this.taskList = new LinkedList<ConcurrentTask>(taskList);
        this.taskCount = ListUtils.size(taskList);
        // Math.max keeps the maximum pool size at least 1, so a thread count of 0 still builds a
        // valid pool.
        this.threadPoolExecutor = new ThreadPoolExecutor(threadCount, Math.max(threadCount, 1), 10, TimeUnit.MILLISECONDS,  new LinkedBlockingQueue<Runnable>());
        this.threadCount = threadCount;
        this.listener = listener;
    }

    /**
     * 分批任务执行
     */
    public void execute() {
        synchronized (this) {
            // Starts no more than threadCount tasks here; each later task is started only when a
            // running one finishes.
            for (int i = 0; i < threadCount && !taskList.isEmpty(); i++) {
                final ConcurrentTask task = taskList.remove(0);
                // The listener captures this exact task, so the progress callback reports the task
                // that actually finished.
                task.setOnTaskCompleteListener(new OnConcurrentTaskCompleteListener() {
                    @Override
                    public void onExecuteComplete() {
                        doNextTask(task);
                    }
                });
                threadPoolExecutor.execute(task);
            }
        }
    }

    /**
     * 执行下一个任务
     * @param curTask 结束的任务
     */
    public void doNextTask(final ConcurrentTask curTask) {
        synchronized (this) {
           // The pool is null after cancel or after every task has finished, so late completions
           // change nothing.
           if(threadPoolExecutor != null) {
               finishTask ++;
               // Callbacks are handed to Dispatch.postByUIThread, so listener methods do not run
               // on the pool thread.
               Dispatch.getInstance().postByUIThread(new Runnable() {
                   @Override
                   public void run() {
                       if (listener != null) {
                           listener.onExecuteProgress(finishTask, taskCount,curTask);
                       }
                   }
               });
               if (taskList.isEmpty()) {
                   // Completion fires only for the last running task. With 7 tasks and 5 threads,
                   // the 2 queued tasks are taken by the first two finishers. The next four
                   // finishers find the queue empty and stop at finishTask 3 to 6, and only the
                   // seventh, at 7 == 7, posts onExecuteComplete.
                   if (finishTask == taskCount) {
                       Dispatch.getInstance().postByUIThread(new Runnable() {
                           @Override
                           public void run() {
                               if (listener != null) {
                                   listener.onExecuteComplete();
                               }
                           }
                       });
                       try {
                           // The pool is shut down after the completion message has been queued,
                           // and is then nulled so this branch cannot run twice.
                           threadPoolExecutor.shutdownNow();
                           threadPoolExecutor = null;
                       } catch (Throwable t) {
                       }
                   }
               } else {
                   // Replaces the finished task with the next pending one, which keeps the number
                   // of running tasks constant.
                   final ConcurrentTask task = taskList.remove(0);
                   task.setOnTaskCompleteListener(new OnConcurrentTaskCompleteListener() {
                       @Override
                       public void onExecuteComplete() {
                           doNextTask(task);
                       }
                   });
                   threadPoolExecutor.execute(task);
               }
           }

        }
    }

    /**
     * 任务取消
     */
    public void cancel() {
        // shutdownNow interrupts running tasks, and tasks still in taskList are never started
        // because doNextTask sees a null pool.
        synchronized (this) {
            try {
                if(threadPoolExecutor != null) {
                    threadPoolExecutor.shutdownNow();
                }
            } catch (Throwable t) {
                Logging.e(TAG, "threadPoolExecutor.shutdownNow() error", t);
            }
            threadPoolExecutor = null;
        }
    }

    /**
     * 获取任务完成个数
     * @return 任务完成个数
     */
    public int getFinishTask() {
        synchronized (this) {
            return finishTask;
        }
    }

    /**
     * 任务接口定义
     */
    public interface ConcurrentTask extends Runnable {
        /**
         * 任务执行完毕监听
         * @param listener 执行完毕回调接口
         */
        void  setOnTaskCompleteListener(OnConcurrentTaskCompleteListener listener);
    }

    /**
     * 任务执行完毕监听
     */
    public static interface OnConcurrentTaskCompleteListener {
        void onExecuteComplete(); //该Task执行完毕；
    }

    /**
     * 任务执行监听
     */
    public static interface OnTaskExecuteListener {

        /**
         * 一个任务执行完毕时调用的方法
         * @param finishTask 任务已完成的任务个数
         * @param total 任务总个数
         * @param task 执行完毕的任务
         */
        void onExecuteProgress(int finishTask, int total, ConcurrentTask task); //有Task执行完毕，通知进度调整

        /**
         * 所有任务执行完毕时调用的方法
         */
        void onExecuteComplete(); //全部Task执行完毕
    }


    /**
     * 同步执行的任务
     */
    public static class SyncTask implements ConcurrentTask {

        /**
         * The wrapped work; SyncTask adds the completion callback that the executor needs.
         */
        private Runnable task;
        private OnConcurrentTaskCompleteListener completeListener;

        public SyncTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void setOnTaskCompleteListener(OnConcurrentTaskCompleteListener listener) {
            this.completeListener = listener;
        }

        @Override
        public void run() {
            // The finally block fires the completion callback even when the work throws an
            // Exception, so a failing task still counts and lets the next one start. The listener
            // must already be set; execute and doNextTask set it before submitting.
            try {
                task.run();
            } catch (Exception e) {

            } finally {
                completeListener.onExecuteComplete();
            }
        }
    }

}
