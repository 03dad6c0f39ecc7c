/*
 * Runs 7z archive extraction in the background through one shared manager, keyed by the input
 * archive path. Callers get or create a SevenZipTask with getUnzipTask, attach listeners with
 * bindListener (or the task's addListener), then call unzip. The extraction runs on
 * CommonExecutor. When it completes, the task state becomes success or error and every listener
 * bound for that input path is notified. Then the task entry is removed and that path's listener
 * set is emptied, so a later getUnzipTask for the same path creates a fresh task.
 */
package com.iflytek.lab.zip;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.SevenZipUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SevenZipManager {
    private static SevenZipManager sInstance;
    /**
     * Tasks keyed by input path; an entry lives from getUnzipTask until its unzip completes.
     */
    private ConcurrentHashMap<String, SevenZipTask> mZipTasks;
    /**
     * Listener sets keyed by input path; an entry stays after completion but is emptied.
     */
    private ConcurrentHashMap<String, Set<ISevenZipListener>> mZipListeners;

    public static SevenZipManager getInstance() {
        if (sInstance == null) {
            synchronized (SevenZipManager.class) {
                if (sInstance == null) {
                    sInstance = new SevenZipManager();
                }
            }
        }

        return sInstance;
    }

    private SevenZipManager() {
        mZipTasks = new ConcurrentHashMap<>();
        mZipListeners = new ConcurrentHashMap<>();
    }

    public SevenZipTask getUnzipTask(String inPath, String outPath) {
        // A second request for the same archive returns the existing task with its first output
        // path, and the outPath given here is ignored.
        SevenZipTask task = mZipTasks.get(inPath);
        if (task == null) {
            task = new SevenZipTask(inPath, outPath);
            mZipTasks.put(inPath, task);
        }

        return task;
    }

    /**
     * Listeners are stored per input path, so any task for the same archive shares them. The inner
     * set is copy-on-write, so it may be changed while it is being iterated.
     */
    public void bindListener(SevenZipTask task, ISevenZipListener listener) {
        Set<ISevenZipListener> listeners = mZipListeners.get(task.mInFilePath);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            mZipListeners.put(task.mInFilePath, listeners);
        }
        listeners.add(listener);
    }

    public void unBindListener(SevenZipTask task, ISevenZipListener listener) {
        Set<ISevenZipListener> listeners = mZipListeners.get(task.mInFilePath);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void unzip(final SevenZipTask task) {
        // Set before scheduling, so isUnzipping reports true while the job is still queued in the
        // executor.
        task.mState = SevenZipTask.STATE_PROCESSING;
        CommonExecutor.execute(new CommonExecutor.ReturnTask<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                return SevenZipUtils.decode7z(task.mInFilePath, task.mOutFilePath);
            }

            @Override
            public String getTaskName() {
                return "unzip";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2<Boolean>() {
            @Override
            public void onExecuteComplete(boolean isDisrupt, Boolean isSuccess, Throwable ex) {
                // Listeners are looked up at completion time, so ones bound after unzip was called
                // are still notified.
                Set<ISevenZipListener> listeners = mZipListeners.get(task.mInFilePath);
                // A null result is handled the same as false and takes the error branch.
                if (isSuccess != null && isSuccess) {
                    task.mState = SevenZipTask.STATE_SUCCESS;
                    if (listeners != null) {
                        for (ISevenZipListener l : listeners) {
                            l.onZipSuccess();
                        }
                    }
                } else {
                    task.mState = SevenZipTask.STATE_ERROR;
                    if (listeners != null) {
                        for (ISevenZipListener l : listeners) {
                            l.onZipError();
                        }
                    }
                }

                // Removing the task lets the next getUnzipTask for this path build a new one, and
                // clearing the set means a listener must be bound again to hear about a later run.
                mZipTasks.remove(task.mInFilePath);
                if (listeners != null) {
                    listeners.clear();
                }
            }
        });
    }
}
