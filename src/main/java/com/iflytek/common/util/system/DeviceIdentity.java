package com.iflytek.common.util.system;

/** The phone's identifiers: the first id found, and each slot's IMEI. */
public class DeviceIdentity {

    public String deviceId;
    public String imei1;
    public String imei2;

    public String getFixedId() {
        // With both IMEIs, the smaller string wins, so the result doesn't depend on slot order.
        // Otherwise whichever is present, then deviceId.
        if (imei1 != null && imei2 != null) {
            return imei1.compareTo(imei2) <= 0 ? imei1 : imei2;
        }
        return imei1 != null ? imei1 : (imei2 != null ? imei2 : deviceId);
    }
}
