package com.alnedex.hmreader.app.biz.update.core.version;

import com.alnedex.hmreader.app.biz.update.domain.FlowMsg;
import com.alnedex.hmreader.app.biz.update.repository.remote.FlowApi;

/**
 * The app version that the flow (free traffic) offer installs, as last fetched.
 */
public class VersionManager {

    /**
     * The cached flow response.
     */
    public static String getUpdateSource() {
        return FlowApi.getCachedFlowData();
    }

    /**
     * The version info in the given flow response; null when there is none.
     */
    public static FlowMsg getUpdateInfo(String source) {
        return FlowApi.parseFlowMsg(source);
    }
}
