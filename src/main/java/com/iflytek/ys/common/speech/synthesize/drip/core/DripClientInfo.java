/*
 * Collects client identity and device fields as strings and turns them into one
 * semicolon-separated key=value string for engine initialization. DripParamBuilder fills the
 * fields through the setters and then calls toParamString. Fields left null or empty are left out
 * of the result.
 */
package com.iflytek.ys.common.speech.synthesize.drip.core;

import com.iflytek.ys.core.util.common.StringUtils;

import java.io.Serializable;

class DripClientInfo implements Serializable {

    private String androidId; //Android ID
    private String version; //客户端版本号
    private String imsi;
    private String cellId; //基站id
    private String city; //城市
    private String uid; //用户ID
    private String appId;
    private String cpu;
    private String density;
    private String deviceId;
    /**
     * Emitted under the short key "df" rather than the field name.
     */
    private String downloadFrom; //渠道信息
    private String macAddress;
    private String pos; //用户地理位置
    /**
     * Emitted under the short key "ua".
     */
    private String userAgent;
    /**
     * Emitted under the key "caller" when non-empty.
     */
    private String caller; //调用者
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadFrom() {
        return downloadFrom;
    }

    public void setDownloadFrom(String downloadFrom) {
        this.downloadFrom = downloadFrom;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Appends each non-empty field in a fixed order: appid, androidid, uid, cellid, caller, city,
     * cpu, density, df, version, deviceid, imsi, pos, ua, mac. Only appid is written without a
     * leading ";". Example: appId "a", uid "u" and all other fields empty gives "appid=a;uid=u".
     * If appId is empty but uid is "u", the result is ";uid=u", with a leading separator. If every
     * field is empty, the result is "".
     */
    public String toParamString(){

        StringBuilder builder = new StringBuilder();

        // appid has no ";" before it because it is the only key written first; every later key
        // adds its own separator.
        if(!StringUtils.isEmpty(appId)) {

            builder.append("appid=");
            builder.append(appId);

        }

        if(!StringUtils.isEmpty(androidId)) {

            builder.append(";");
            builder.append("androidid=");
            builder.append(androidId);
        }

        if(!StringUtils.isEmpty(uid)) {

            builder.append(";");
            builder.append("uid=");
            builder.append(uid);
        }

        if(!StringUtils.isEmpty(cellId)) {

            builder.append(";");
            builder.append("cellid=");
            builder.append(cellId);
        }

        if(!StringUtils.isEmpty(caller)) {

            builder.append(";");
            builder.append("caller=");
            builder.append(caller);
        }

        if(!StringUtils.isEmpty(city)) {

            builder.append(";");
            builder.append("city=");
            builder.append(city);
        }

        if(!StringUtils.isEmpty(cpu)) {

            builder.append(";");
            builder.append("cpu=");
            builder.append(cpu);
        }

        if(!StringUtils.isEmpty(density)) {

            builder.append(";");
            builder.append("density=");
            builder.append(density);
        }

        if(!StringUtils.isEmpty(downloadFrom)) {

            builder.append(";");
            builder.append("df=");
            builder.append(downloadFrom);
        }

        if(!StringUtils.isEmpty(version)) {

            builder.append(";");
            builder.append("version=");
            builder.append(version);
        }

        if(!StringUtils.isEmpty(deviceId)) {

            builder.append(";");
            builder.append("deviceid=");
            builder.append(deviceId);
        }

        if(!StringUtils.isEmpty(imsi)) {

            builder.append(";");
            builder.append("imsi=");
            builder.append(imsi);
        }

        if(!StringUtils.isEmpty(pos)) {

            builder.append(";");
            builder.append("pos=");
            builder.append(pos);
        }

        if(!StringUtils.isEmpty(userAgent)) {

            builder.append(";");
            builder.append("ua=");
            builder.append(userAgent);
        }

        // The mac address is emitted under the short key "mac", last in the order.
        if(!StringUtils.isEmpty(macAddress)) {

            builder.append(";");
            builder.append("mac=");
            builder.append(macAddress);
        }
        return builder.toString();
    }
}
