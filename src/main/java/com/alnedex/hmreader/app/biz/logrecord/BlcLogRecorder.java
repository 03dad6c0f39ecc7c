/*
 * Takes speech-engine log records and passes the TTS ones to MonitorManager: drip TTS records are
 * wrapped in DripMonitorInfo under the event "driptts", and MSC TTS records in MscMonitorInfo
 * under "msynthesize". Records of any other type are only written to the debug log.
 */
package com.alnedex.hmreader.app.biz.logrecord;

import com.iflytek.lab.util.Logging;
import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.interfaces.ILogCallback;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripTtsLogInfo;
import com.iflytek.ys.common.speech.synthesize.msc.MscTtsLogInfo;
import com.alnedex.hmreader.app.biz.log.DripMonitorInfo;
import com.alnedex.hmreader.app.biz.log.MonitorInfo;
import com.alnedex.hmreader.app.biz.log.MonitorManager;
import com.alnedex.hmreader.app.biz.log.MscMonitorInfo;

public class BlcLogRecorder implements ILogCallback {

    @Override
    public void onLog(AbsLogInfo logInfo) {
        // Every record is logged here, before the type check, including those that are then
        // dropped.
        Logging.d("BlcLogRecorder", "onLog()| logInfo = " + logInfo);
        MonitorInfo monitorInfo = null;
        String event = null;
        if (logInfo instanceof DripTtsLogInfo) {
            monitorInfo = new DripMonitorInfo((DripTtsLogInfo) logInfo);
            event = "driptts";
        } else if (logInfo instanceof MscTtsLogInfo) {
            monitorInfo = new MscMonitorInfo((MscTtsLogInfo) logInfo);
            event = "msynthesize";
        }

        // monitorInfo and event are set in the same branches, so an event is always present when
        // an info is added.
        if (monitorInfo != null) {
            MonitorManager.getInstance().addInfo(event, monitorInfo);
        }
    }
}
