/*
 * Reports collected APM data on a timer. A HarvestScheduler built with this instance handles the
 * timing, and start, stop and resume only delegate to it. harvest() drains the task queue and
 * pulls results from ApmController. It sends them to a custom IApmDataUpload, or, when none is
 * set, to Logger.onEventList once per harvest key. Strategy bundles adjust the period, the master
 * switch, test-mode logging and the TrafficMonitor limits, and uploaded sizes are added to that
 * monitor, whose canUpload() result gates each run.
 */
package com.iflytek.mobileapm.agent.harvest;

import android.os.Bundle;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.control.ApmController;
import com.iflytek.mobileapm.agent.control.TaskQueue;
import com.iflytek.mobileapm.agent.strategy.StrategyListener;
import com.iflytek.statssdk.Logger;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Harvester implements StrategyListener {

    private static final String LOG_TAG = "mobileapm_Harvester";

    private HarvestScheduler scheduler;
    private TrafficMonitor trafficLimiter;

    /**
     * Both flags start true in the constructor and change only in updateStrategy; switchEnabled
     * gates all harvesting, while harvestTestMode only adds a debug dump of the payload.
     */
    private boolean harvestTestMode;
    private boolean switchEnabled;

    // 默认数据上报;
    private IApmDataUpload dataUploader;

    public Harvester() {
        this.scheduler = new HarvestScheduler(this);
        this.trafficLimiter = new TrafficMonitor();

        this.harvestTestMode = true;
        this.switchEnabled = true;
    }

    /** 更新策略;收割周期,开关,测试模式 */
    @Override
    public void updateStrategy(Bundle extra) {
        if (extra != null) {
            // The traffic monitor reads its own keys from the same bundle before the harvester
            // reads khtm, kbea and klhp.
            this.trafficLimiter.updateStrategy(extra);

            // Missing keys fall back to true, so a bundle without them turns test mode and the
            // switch back on.
            this.harvestTestMode = extra.getBoolean("khtm", true);
            this.switchEnabled = extra.getBoolean("kbea", true);

            // -1 marks an absent period, and only positive values reach the scheduler, so 0 or a
            // negative value keeps the current period.
            final long period = extra.getLong("klhp", -1L);
            if (period != -1 && period > 0) {
                this.scheduler.setPeriod(period);
            }
            if (Logging.isDebugLogging()) {
                Logging.d(LOG_TAG, "strategy update! " + "harvest period is < " + extra
                        .getLong("klhp", 900000L)
                        + " > harvest test mode is <" + extra
                        .getBoolean("khtm", true));
            }
        }
    }

    /** 开始进行收割 */
    public void startHarvest() {
        this.scheduler.start();
    }

    /** 暂停自动收割;销毁定时任务 */
    public void stopHarvest() {
        this.scheduler.stop();
    }

    /** 恢复自动收割,重启定时任务 */
    public void resumeHarvest() {
        this.scheduler.resume();
    }

    /**
     * 收割:将内存数据上报;
     */
    void harvest() {
        try {
            Logging.d(LOG_TAG, "harvest is run");
            if (switchEnabled) {
                // When canUpload() returns true, this run is skipped entirely and debug mode is
                // switched on; only a false result goes on to drain and upload.
                if (trafficLimiter.canUpload()) {
                    Logging.e(LOG_TAG, "Harvester: execute | it up to traffic limit.");
                    ApmController.getInstance().setDebugMode(true);
                } else {
                    ApmController.getInstance().setDebugMode(false);
                    // Draining the queue first lets pending tasks land in the results that
                    // getHarvestResults returns right after.
                    TaskQueue.dequeue(); // 收割前将队列收割完
                    List<HarvestResult> result = ApmController.getInstance().getHarvestResults();
                    if (result != null && !result.isEmpty()) {
                        // Traffic is counted before the upload call, so it is recorded even if the
                        // upload throws.
                        updateTrafficUsage(result); // 统计流量报表上报的流量值;
                        if (harvestTestMode) {
                            JSONObject object = new JSONObject();
                            for (HarvestResult r : result) {
                                object.putOpt(r.getHarvestKey(), r.asJsonArray());
                            }
                            if (Logging.isDebugLogging()) {
                                Logging.d(LOG_TAG, object.toString());
                            }
                        }
                        // With no custom uploader, each non-null result that has a JSON array is
                        // sent as one event list keyed by its harvest key.
                        if (dataUploader == null) {
                            for (HarvestResult r : result) {
                                if (r != null && r.asJsonArray() != null) {
                                    Logger.onEventList(r.getHarvestKey(), null, r.asJsonArray().toString());
                                }
                            }
                        } else {
                            dataUploader.upload(result);
                        }
                    } else {
                        Logging.d(LOG_TAG, "Harvest:there is no data");
                    }
                }
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.d(LOG_TAG, "mobile strategy switch is off!");
                }
            }
        } catch (Exception e) {
            if (Logging.isDebugLogging()) {
                Logging.e(LOG_TAG, "Harvester error:", e);
            }

        }
    }

    /** 更新流量使用情况 */
    private void updateTrafficUsage(Collection<HarvestResult> result) {
        // Sums the string length of every result's JSON array, so arrays of 120 and 180 characters
        // give 300.
        if (result != null && !result.isEmpty()) {
            long total = 0;
            for (HarvestResult r : result) {
                JSONArray array = r.asJsonArray();
                total += array != null ? array.toString().length() : 0;
            }

            updateTrafficUsage(total);
        }
    }

    private void updateTrafficUsage(long length) {
        // The character total is divided by three before it is recorded, so 300 characters add
        // 100; integer division drops any remainder.
        long bytes = length / 3L;
        trafficLimiter.addUploadTraffic(bytes);
    }

    public long getRemainingTime() {
        final long time = scheduler.getRemainingTime();
        // A negative remaining time from the scheduler is clamped to 0.
        return time >= 0 ? time : 0;
    }

    /**
     * Passing null restores the default Logger-based reporting in harvest().
     */
    public void setDataUploader(IApmDataUpload uploader) {
        this.dataUploader = uploader;
    }

}
