package com.iflytek.statssdk.upload;

import com.iflytek.statssdk.entity.LogEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logs of one upload: those from the database (removed by id, per table kind) and those from
 * memory (removed up to their newest time, per table kind), once the upload succeeds.
 */
public class UploadPayload {

    public final List<LogEntity> highImportanceLogs = new ArrayList<LogEntity>();
    public final List<LogEntity> lowImportanceLogs = new ArrayList<LogEntity>();
    /**
     * Keyed by table kind; after success these ids are deleted from that table.
     */
    public final Map<Integer, List<Integer>> uploadedLogIds = new HashMap<Integer, List<Integer>>();
    /**
     * Keyed by table kind; in-memory logs up to this time are dropped after success.
     */
    public final Map<Integer, Long> lastUploadedTimes = new HashMap<Integer, Long>();
    /** Whether a success moves the time of the last statistics upload. */
    public boolean recordUploadTime;
}
