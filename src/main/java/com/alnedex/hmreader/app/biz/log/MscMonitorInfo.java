/*
 * Wraps an MscTtsLogInfo and serializes its synthesis session values as one JSON line for the
 * monitoring upload queue. Each getter reads from the wrapped object on every call, so
 * toJsonString reflects its state at serialization time. parseJson and toJsonObject do no work.
 */
package com.alnedex.hmreader.app.biz.log;

import android.text.TextUtils;

import com.iflytek.lab.util.Logging;
import com.iflytek.ys.common.speech.synthesize.msc.MscTtsLogInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Msc格式监控信息
 */

public class MscMonitorInfo extends MonitorInfo {

    private MscTtsLogInfo logInfo;

    /**
     * There is no null check. With a null logInfo every getter throws, and toJsonString then
     * returns null through its catch.
     */
    public MscMonitorInfo(MscTtsLogInfo logInfo) {
        this.logInfo = logInfo;
    }

    public long getStartTime() {
        return logInfo.getStartTime();
    }

    public long getEndTime() {
        return logInfo.getEndTime();
    }

    public String getRetStatus() {
        return logInfo.getRetstatus();
    }

    public String getRetCode() {
        return logInfo.getRetCode();
    }

    public long getInfoLength() {
        return logInfo.getInfoLength();
    }

    public long getFirstRetTime() {
        return logInfo.getFirstRetTime();
    }

    public String getRole() {
        return logInfo.getRole();
    }

    public int getSpeed() {
        return logInfo.getSpeed();
    }

    public String getApn() {
        return logInfo.getApn();
    }

    public String getSid() {
        return logInfo.getSid();
    }

    @Override
    public void parseJson(String json) throws JSONException {}

    @Override
    public void parseJson(JSONObject json) throws JSONException {}

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return null;
    }

    @Override
    public String toJsonString() throws JSONException {
        String jsonStr = null;
        try {
            JSONObject json = new JSONObject();
            // putOpt skips null values, so a missing status, code, role or sid produces no key.
            json.putOpt("retstatus", getRetStatus());

            json.putOpt("retcode", getRetCode());
            // The keys differ from DripMonitorInfo: reqsize comes from getInfoLength, firsttime
            // comes from getFirstRetTime, and the network type goes under apn.
            json.putOpt("reqsize", getInfoLength());

            if (getStartTime() > 0) {
                json.putOpt("starttime", getStartTime());
            }
            if (getFirstRetTime() > 0) {
                json.putOpt("firsttime", getFirstRetTime());
            }
            if (getEndTime() > 0) {
                json.putOpt("endtime", getEndTime());
            }
            if (!TextUtils.isEmpty(getApn())) {
                json.putOpt("apn", getApn());
            }

            // Derived, not stored: startTime 1000 and endTime 1800 give 800. It is written even
            // when either time is zero.
            json.putOpt("usetime", getEndTime() - getStartTime());
            json.putOpt("role", getRole());
            json.putOpt("speed", getSpeed());
            json.putOpt("sid", getSid());

            jsonStr = json.toString();
        } catch (Exception e) {
            Logging.d("MscSynthesizeMonitorInfo", "", e);
        }
        return jsonStr;
    }
}
