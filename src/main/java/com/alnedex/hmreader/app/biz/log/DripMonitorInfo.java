/*
 * Captures one speech-synthesis session record from a DripTtsLogInfo and turns it into a
 * single-line JSON string for the monitoring upload queue. The constructor reads each value once,
 * so toJsonString writes what the source held at construction. toJsonString is the only member
 * that produces data: both parseJson methods do nothing and toJsonObject returns null. As a
 * MonitorInfo, the record can be passed to MonitorManager.addInfo, and MonitorUploadManager writes
 * its toJsonString result as one line of a log file.
 */
package com.alnedex.hmreader.app.biz.log;

import android.text.TextUtils;

import com.iflytek.lab.util.Logging;
import com.iflytek.ys.common.speech.synthesize.drip.core.DripTtsLogInfo;
import com.iflytek.ys.core.util.system.IflyEnviroment;

import org.json.JSONException;
import org.json.JSONObject;

public class DripMonitorInfo extends MonitorInfo {

    /**
     * The time fields keep the values read from DripTtsLogInfo. A value of zero or less means the
     * matching key is left out of the JSON.
     */
    private long startTime;
    private long endTime;
    private String retStatus;
    private String retCode;
    private long requestSize;
    private long firstDataTime;
    private String role;
    private int speed;
    private String apn;
    private String sid;
    private long useTime;
    private long firstTime;

    private String errorMsg;
    private String ent;

    /**
     * The network type is read from IflyEnviroment here, so apn reflects the network when the
     * record was built, not when it is serialized. A null monitorInfo makes the first line throw.
     */
    public DripMonitorInfo(DripTtsLogInfo monitorInfo) {
        this.setSid(monitorInfo.getSessionId());
        this.setApn(IflyEnviroment.getApnType().toString());
        this.setRetCode(monitorInfo.getRetCode());
        this.setRequestSize(monitorInfo.getRequestSize());
        this.setRole(monitorInfo.getRole());
        this.setSpeed(monitorInfo.getSpeed());
        this.setUseTime(monitorInfo.getUseTime());
        this.setStartTime(monitorInfo.getStartTime());
        this.setEndTime(monitorInfo.getEndTime());
        this.setFirstDataTime(monitorInfo.getFirstDataTime());
        this.setFirstTime(monitorInfo.getFirstTime());
        this.setRetStatus(monitorInfo.getRetStatus());
        this.setErrorMsg(monitorInfo.getErrorMsg());
        this.setEnt(monitorInfo.getEnt());
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRetStatus() {
        return retStatus;
    }

    public void setRetStatus(String retStatus) {
        this.retStatus = retStatus;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public long getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(long requestSize) {
        this.requestSize = requestSize;
    }

    public long getFirstDataTime() {
        return firstDataTime;
    }

    public void setFirstDataTime(long firstDataTime) {
        this.firstDataTime = firstDataTime;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getEnt() {
        return ent;
    }

    public void setEnt(String ent) {
        this.ent = ent;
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
            // putOpt ignores null values, so a null retStatus, retCode, role, sid, ent or errorMsg
            // produces no key in the output.
            json.putOpt("retstatus", getRetStatus());
            json.putOpt("retcode", getRetCode());
            json.putOpt("reqsize", getRequestSize());

            // Worked example: startTime 0 and endTime 1500 give an endtime key but no starttime
            // key. Negative values are skipped the same way.
            if (getStartTime() > 0) {
                json.putOpt("starttime", getStartTime());
            }
            if (getFirstDataTime() > 0) {
                json.putOpt("firstdatatime", getFirstDataTime());
            }
            if (getFirstTime() > 0) {
                json.putOpt("firsttime", getFirstTime());
            }
            if (getEndTime() > 0) {
                json.putOpt("endtime", getEndTime());
            }
            // Written under the short key ap, while MscMonitorInfo uses apn.
            if (!TextUtils.isEmpty(getApn())) {
                json.putOpt("ap", getApn());
            }

            json.putOpt("usetime", getUseTime());
            json.putOpt("role", getRole());
            json.putOpt("speed", getSpeed());
            json.putOpt("sid", getSid());
            // Every record from this class is tagged online.
            json.putOpt("enmod", "online");

            json.putOpt("ent", getEnt());
            json.putOpt("errormsg", getErrorMsg());

            jsonStr = json.toString();
        } catch (Exception e) {
            Logging.d("DripSynthesizeMonitorInfo", "", e);
        }
        return jsonStr;
    }
}
