/*
 * Bounded map of download tasks keyed by task id, holding five by default. A blank id reads as
 * absent, and adding never replaces a task that is already stored.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskCache {

    private Map<String, DownloadTask2> tasks = new HashMap<>();
    private final int maxSize;

    public DownloadTaskCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public DownloadTaskCache() {
        this(5);
    }

    public DownloadTask2 getTask(String taskId) {
        return StringUtils.isBlank(taskId) ? null : tasks.get(taskId);
    }

    public DownloadTask2 removeTask(String taskId) {
        return StringUtils.isBlank(taskId) ? null : tasks.remove(taskId);
    }

    /**
     * Returns the stored task if its id is already present, null if the cache already holds
     * maxSize tasks, and otherwise the newly added task; a null task or blank id throws. For
     * example, with maxSize 5 and five tasks stored, a sixth new id gets null.
     */
    public DownloadTask2 addTask(DownloadTask2 task) {
        if (task == null || StringUtils.isBlank(task.getTaskId())) {
            throw new IllegalArgumentException("task == null 或者 taskid为空");
        }
        DownloadTask2 temp = getTask(task.getTaskId());
        if (temp != null) {
            return temp;
        }
        if (tasks.size() >= maxSize) {
            return null;
        }
        tasks.put(task.getTaskId(), task);
        return task;
    }
}
