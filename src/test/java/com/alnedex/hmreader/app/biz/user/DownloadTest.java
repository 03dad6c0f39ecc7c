/*
 * Tests the download queue. Task is a minimal DownloadTask2: it counts its starts, reports running
 * once started, and keeps the last listener added so the test can report completion itself. The
 * first test checks that HMDownloadManager matches tasks by id. The second test uses a
 * DownloadTaskCache of capacity 2 directly.
 */
package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;
import com.alnedex.hmreader.app.biz.user.download.manager.DownloadListener2;
import com.alnedex.hmreader.app.biz.user.download.manager.DownloadTaskCache;
import com.alnedex.hmreader.app.biz.user.download.manager.HMDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The chapter download queue: a task is started once, a second request for the same book range
 * joins the running task, the queue holds at most five, and a finished task leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * starts counts calls to start(). listener is whatever the manager registers, and the test
     * uses it to report the task finished.
     */
    private static class Task implements DownloadTask2 {
        final String id;
        int starts;
        DownloadListener2 listener;

        Task(String id) {
            this.id = id;
        }

        public String getTaskId() {
            return id;
        }

        public void start() {
            starts++;
        }

        public void cancel() {
        }

        public boolean isRunning() {
            return starts > 0;
        }

        public void addListener(DownloadListener2 l) {
            listener = l;
        }

        public void removeListener(DownloadListener2 l) {
        }
    }

    @Test
    public void queueStartsOnceJoinsDuplicatesAndDropsFinished() {
        HMDownloadManager manager = HMDownloadManager.getInstance();
        Task first = new Task("book-1:0-20");
        assertSame(first, manager.startDownload(first));
        // A new task with the same id gets the queued first task back, and start is not called
        // again, so starts stays 1.
        assertSame(first, manager.startDownload(new Task("book-1:0-20")));
        assertTrue(first.starts == 1);

        // Finishing goes through the manager's own listener; idling the main looper runs any work
        // that posted before the next start.
        first.listener.onTaskFinished(first);
        ShadowLooper.idleMainLooper();
        Task again = new Task("book-1:0-20");
        // The same id now returns the new task, because the finished one has left the queue.
        assertSame("a finished task leaves the queue", again, manager.startDownload(again));
    }

    @Test
    public void cacheIsBoundedAndRefusesTasksWithoutId() {
        DownloadTaskCache cache = new DownloadTaskCache(2);
        cache.addTask(new Task("a"));
        cache.addTask(new Task("b"));
        // Once both slots are full, a third task is refused with null.
        assertNull(cache.addTask(new Task("c")));
        try {
            // An id of one space is refused with an IllegalArgumentException.
            cache.addTask(new Task(" "));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
