/*
 * Base class for download tasks that keeps the listener list and sends each event to every
 * listener on the UI thread. Subclasses call the notify methods from any thread. Each call locks
 * the task while it walks the list and posts one Runnable per listener through Dispatch instead of
 * calling listeners directly. Start, cancel, the id and the running state are left to subclasses.
 */
package com.alnedex.hmreader.app.biz.user.download.manager;

import android.util.SparseArray;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDownloadTask implements DownloadTask2 {

    /**
     * Every method that reads or changes this list does so inside synchronized(this).
     */
    private List<DownloadListener2> listeners = new ArrayList<>();
    private SparseArray<Object> extras = new SparseArray<>();

    /**
     * Ignores null and any listener already in the list, so each listener gets one callback per
     * event.
     */
    @Override
    public void addListener(DownloadListener2 listener) {
        synchronized (this) {
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener);
        }
    }

    @Override
    public void removeListener(DownloadListener2 listener) {
        synchronized (this) {
            // List.remove uses equals. Runnables that were already posted still reach a listener
            // after it is removed.
            listeners.remove(listener);
        }
    }

    /**
     * type is passed through unchanged as the new state to onTaskStateChanged.
     */
    protected void notifyStarted(final int type) {
        synchronized (this) {
            for (final DownloadListener2 listener : listeners) {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskStateChanged(AbstractDownloadTask.this, type);
                    }
                });
            }
        }
    }

    protected void notifyProgress(final int type, final int chunkPos, final int totalChunk) {
        synchronized (this) {
            for (final DownloadListener2 listener : listeners) {
                // The network check runs when the Runnable runs, not when it is posted, and it
                // runs once per listener. With three listeners and no network, each listener gets
                // onTaskFinished and cancel() is called three times.
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network connection the task is finished and cancelled
                        if (!IflyHelper.isConnectNetwork(HMApp.getApp())) {
                            listener.onTaskFinished(AbstractDownloadTask.this);
                            cancel();
                            return;
                        }
                        listener.onTaskProgress(AbstractDownloadTask.this, type, chunkPos, totalChunk);
                    }
                });
            }
        }
    }

    protected void notifyUpdated(final int updatedCount, final int posChunk, final int totalChunk) {
        synchronized (this) {
            for (final DownloadListener2 listener : listeners) {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskChunkProgress(AbstractDownloadTask.this, updatedCount, posChunk, totalChunk);
                    }
                });
            }
        }
    }

    protected void notifyFinished() {
        synchronized (this) {
            for (final DownloadListener2 listener : listeners) {
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTaskFinished(AbstractDownloadTask.this);
                    }
                });
            }
        }
    }


}
