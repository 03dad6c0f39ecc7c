/*
 * Turns a list of logs into one JSON array, sends it through RequestHelper, and returns an
 * UploadPayload that records how each sent log is to be cleared once the upload succeeds. The
 * uploader is itself the request's end listener, so the outcome comes back through onResponse.
 * That method reports success, and any monitor record, to the IStatsUploadListener.
 */
package com.iflytek.statssdk.upload;

import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogStructure;
import com.iflytek.statssdk.env.RequestHelper;
import com.iflytek.statssdk.interfaces.IStatsUploadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends logs to the stats server as one JSON array, and tells the listener whether it worked
 * (onUploadEnd) and how the request went (uploadMonitorLog).
 */
public class LogUploader implements OnRequestEndListener {

    private final StatsUploadStrategy strategy;
    private final IStatsUploadListener listener;

    public LogUploader(StatsUploadStrategy strategy, IStatsUploadListener listener) {
        this.strategy = strategy;
        this.listener = listener;
    }

    /** The payload of the upload just sent, or null when nothing was sent. */
    public UploadPayload upload(int trigger, List<LogEntity> logs) {
        if (logs == null || logs.isEmpty()) {
            return null;
        }
        UploadPayload payload = new UploadPayload();
        payload.recordUploadTime = strategy.recordUploadTime();
        JSONArray array = new JSONArray();
        for (LogEntity log : logs) {
            if (log == null) {
                continue;
            }
            try {
                // Each log's toString must be a JSON object; a log whose text does not parse is
                // left out of both the array and the payload, so it is never cleared.
                array.put(new JSONObject(log.toString()));
            } catch (JSONException e) {
                continue;
            }
            LogStructure structure = LogConfigurationController.getLogStructure(log.eventType);
            // Logs of a type with no known structure are filed under table kind 1.
            int tableType = structure == null ? 1 : structure.getStorageType();
            // A positive id means the log came from the database and is cleared by id; other logs
            // live only in memory and are cleared by time. Example: memory logs of kind 2 with
            // times 100 and 250 leave lastUploadedTimes[2] at 250.
            if (log.id > 0) {
                payload.highImportanceLogs.add(log);
                List<Integer> ids = payload.uploadedLogIds.get(tableType);
                if (ids == null) {
                    ids = new ArrayList<Integer>();
                    payload.uploadedLogIds.put(tableType, ids);
                }
                ids.add(log.id);
            } else {
                payload.lowImportanceLogs.add(log);
                Long last = payload.lastUploadedTimes.get(tableType);
                if (last == null || last < log.time) {
                    payload.lastUploadedTimes.put(tableType, log.time);
                }
            }
        }
        // No log parsed, so no request is made and the result is null.
        if (array.length() == 0) {
            return null;
        }
        boolean sent = new RequestHelper(this).uploadLog(trigger, array.length(), array.toString(),
                strategy.isClassLog());
        // Null when RequestHelper reports the request was not sent, so the caller clears nothing.
        return sent ? payload : null;
    }

    @Override
    public void onResponse(UploadResult result, InterfaceMonitorLog monitorLog) {
        // A null result counts as a failed upload.
        listener.onUploadEnd(result != null && result.isSuccess());
        if (monitorLog != null) {
            listener.uploadMonitorLog(monitorLog);
        }
    }
}
