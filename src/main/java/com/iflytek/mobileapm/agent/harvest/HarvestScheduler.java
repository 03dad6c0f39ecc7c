package com.iflytek.mobileapm.agent.harvest;

import android.os.SystemClock;

import com.iflytek.mobileapm.agent.control.ApmThreads;

/** Runs the harvester now and then once every period (15 minutes unless the strategy says) on the loop thread. */
final class HarvestScheduler implements Runnable {

    private final Harvester harvester;
    /**
     * 900000 ms is 15 minutes. A new period applies from the next schedule, not to a run already
     * posted.
     */
    private long period = 900000L;
    /**
     * -1 means nothing is scheduled, and getRemainingTime then reports -1.
     */
    private long nextRun = -1;
    private boolean stopped;

    HarvestScheduler(Harvester harvester) {
        this.harvester = harvester;
    }

    synchronized void setPeriod(long period) {
        this.period = period;
    }

    synchronized void start() {
        stopped = false;
        // Removing first keeps a second start from queuing two runs.
        ApmThreads.getLoopHandler().removeCallbacks(this);
        ApmThreads.getLoopHandler().post(this);
    }

    synchronized void stop() {
        stopped = true;
        nextRun = -1;
        ApmThreads.getLoopHandler().removeCallbacks(this);
    }

    /** Goes on with the period after a stop, without an immediate harvest. */
    synchronized void resume() {
        if (stopped) {
            stopped = false;
            schedule();
        }
    }

    /**
     * Only called with the lock held.
     */
    private void schedule() {
        nextRun = SystemClock.uptimeMillis() + period;
        ApmThreads.getLoopHandler().postAtTime(this, nextRun);
    }

    synchronized long getRemainingTime() {
        return nextRun < 0 ? -1 : nextRun - SystemClock.uptimeMillis();
    }

    @Override
    public void run() {
        // The harvest runs outside the lock so that stop and setPeriod are not held up by it.
        harvester.harvest();
        synchronized (this) {
            // A stop during the harvest ends the chain here.
            if (!stopped) {
                schedule();
            }
        }
    }
}
