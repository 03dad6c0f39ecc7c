/*
 * Builds the two semicolon-separated key=value strings that DripEngineImpl passes to DripTts. One
 * is an init string made from app identity plus device data read from IflyEnviroment through
 * DripClientInfo. The other is a per-session string made from TtsSessionParam. Unset values are
 * skipped, and engine name and type codes are translated to the engine's own terms.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

import com.iflytek.ys.common.speech.entities.TtsSessionParam;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.system.IflyEnviroment;

class DripParamBuilder {

    private static final String MODE_ONLINE = "online";
    private static final String MODE_OFFLINE = "offline";

    private static final String ENGINE_XTTS = "xtts";
    private static final String ENGINE_LOCAL = "local";

    /**
     * appId, uid and downloadFrom come from the caller and the rest from IflyEnviroment. Density
     * goes through String.valueOf, so it is never empty and is always emitted.
     */
    static String buildInitParam(String appId, String uid, String downloadFrom){

        DripClientInfo clientInfo = new DripClientInfo();

        clientInfo.setAppId(appId);
        clientInfo.setUid(uid);
        clientInfo.setDownloadFrom(downloadFrom);
        clientInfo.setAndroidId(IflyEnviroment.getAndroidId());
        clientInfo.setCpu(IflyEnviroment.getCpuName());
        clientInfo.setUserAgent(IflyEnviroment.getUserAgent());
        clientInfo.setDensity(String.valueOf(IflyEnviroment.getScreenDensity()));
        clientInfo.setVersion(IflyEnviroment.getVersionName());
        clientInfo.setDeviceId(IflyEnviroment.getIMEI());
        clientInfo.setImsi(IflyEnviroment.getIMSI());
        clientInfo.setMacAddress(IflyEnviroment.getMacAddress());

        return clientInfo.toParamString();
    }



    /**
     * param must be non-null. vcn is written without a leading ";". rate is emitted only when
     * above 0, while spd, pit and vol are emitted when 0 or more, so a 0 is sent and a negative
     * value means unset. Example: role "r", rate 16000, speed 50, pitch -1, volume 50 and no
     * engine fields gives "vcn=r;rate=16000;spd=50;vol=50". An empty role makes the result start
     * with ";".
     */
    static String buildSessionParam(TtsSessionParam param){

        StringBuilder builder = new StringBuilder();
        String item = param.getRole();
        if(!StringUtils.isEmpty(item)) {

            builder.append("vcn=");
            builder.append(item);
        }
        int intItem = param.getSampleRate();
        if(intItem > 0) {

            builder.append(";");
            builder.append("rate=");
            builder.append(intItem);
        }
        intItem = param.getSpeed();
        if(intItem >= 0) {

            builder.append(";");
            builder.append("spd=");
            builder.append(intItem);
        }
        intItem = param.getPitch();
        if(intItem >= 0) {

            builder.append(";");
            builder.append("pit=");
            builder.append(intItem);
        }
        intItem = param.getVolume();
        if(intItem >= 0) {

            builder.append(";");
            builder.append("vol=");
            builder.append(intItem);
        }

        item = param.getEngineName();
        // "x" becomes "xtts"; any other name, including null, passes through unchanged.
        item = engineNameMap(item);
        if(!StringUtils.isEmpty(item)) {

            builder.append(";");
            builder.append("ent=");
            builder.append(item);
        }
        item = param.getEngineType();
        // "cloud" maps to "online" and "purextts" to "offline"; any other value passes through,
        // and a null value is then skipped.
        item = engineTypeMap(item);
        if(!StringUtils.isEmpty(item)) {

            builder.append(";");
            builder.append("enmod=");
            builder.append(item);
        }

        item = param.getEngineResPath();
        if(!StringUtils.isEmpty(item)) {

            builder.append(";");
            builder.append("res=");
            builder.append(item);
        }

        return builder.toString();
    }

    private static String engineNameMap(String origin){

        if("x".equals(origin)){
            return ENGINE_XTTS;
        }

        return origin;
    }

    private static String engineTypeMap(String origin){

        if("cloud".equals(origin)){
            return MODE_ONLINE;
        }

        if("purextts".equals(origin)){
            return MODE_OFFLINE;
        }

        return origin;
    }
}
