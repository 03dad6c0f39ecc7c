/*
 * Carries the app credentials, device identifiers and optional user and location values that
 * PushBindRequest copies into each bind request. Instances come only from Builder, whose
 * constructor requires appId, appSecret and a uid. Its chained append methods fill the optional
 * fields before build() copies them across. The static customBaseParams map is shared by every
 * instance and builder rather than held per object.
 */
package com.iflytek.dripdevicebinding.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BusinessParams {
    public String appId;
    public String appSecret;
    public String uid;
    /**
     * BindManager appends userId to its preference keys, so every user without an id shares keys
     * such as "binded_state:null".
     */
    public String userId;
    public String imei;
    public String androidId;
    public String ua;
    public String channel;
    public String clientVersion;
    public String token;
    public String caller;
    public String longitude;
    public String latitude;
    public String position;
    public String city;

    /**
     * Copies the builder's values field by field, so reassigning a builder field afterwards does
     * not change an object already built.
     */
    private BusinessParams(Builder builder) {
        appId = builder.appId;
        appSecret = builder.appSecret;
        uid = builder.uid;
        userId = builder.userId;
        imei = builder.imei;
        androidId = builder.androidId;
        ua = builder.ua;
        channel = builder.channel;
        clientVersion = builder.clientVersion;
        token = builder.token;
        caller = builder.caller;
        longitude = builder.longitude;
        latitude = builder.latitude;
        position = builder.position;
        city = builder.city;
    }

    public static class Builder {
        private String appId;
        private String appSecret;
        private String uid;
        private String userId;
        private String imei;
        private String androidId;
        private String ua;
        private String channel;
        private String clientVersion;
        private String token;
        private String caller;
        private String longitude;
        private String latitude;
        private String position;
        private String city;

        /**
         * TextUtils.isEmpty rejects both null and "", so a missing credential throws here rather
         * than later in the request; the uuid argument is stored as uid.
         */
        public Builder(String appId, String appSecret, String uuid) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(uuid)) {
                throw new IllegalArgumentException("appid | appSecret | uid is empty");
            }
            this.appId = appId;
            this.appSecret = appSecret;
            this.uid = uuid;
        }

        /**
         * Append methods overwrite rather than accumulate: calling one twice keeps the last value,
         * and passing null clears the field.
         */
        public Builder appendUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder appendImei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder appendAndroidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder appendUa(String userAgent) {
            this.ua = userAgent;
            return this;
        }

        public Builder appendChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder appendclientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder appendToken(String token) {
            this.token = token;
            return this;
        }

        public Builder appendCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public Builder appendLongitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder appendLatitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder appendPosition(String position) {
            this.position = position;
            return this;
        }

        public Builder appendCity(String city) {
            this.city = city;
            return this;
        }

        /**
         * Merges into the static map, so values carry across builders and later keys overwrite
         * earlier ones, e.g. adding {a=1} then {a=2} leaves a=2. A null or empty map changes
         * nothing and leaves the map null if it was never created.
         */
        public Builder appendCustomBaseParams(Map<String, String> params) {
            if (params != null && !params.isEmpty()) {
                if (customBaseParams == null) {
                    customBaseParams = new HashMap<>();
                }
                customBaseParams.putAll(params);
            }
            return this;
        }

        /**
         * Does no further validation; optional fields may stay null.
         */
        public BusinessParams build() {
            return new BusinessParams(this);
        }

    }

    /**
     * Created lazily, so it stays null until the first non-empty appendCustomBaseParams call.
     */
    public static Map<String, String> customBaseParams;

}
