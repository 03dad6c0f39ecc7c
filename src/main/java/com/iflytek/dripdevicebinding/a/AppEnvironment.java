/*
 * A process-wide singleton that collects and caches device and app descriptors: Android ID, device
 * ID, network type, build info, user agent and app version. It also holds values that callers set,
 * such as session ID, app ID, channel, server URL and phone number. init stores the Context and
 * then calls each lazy getter once, so later calls return cached values. Getters that read the
 * Context should run after init, because context stays null until then.
 */
package com.iflytek.dripdevicebinding.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.dripdevicebinding.a.a.NetworkUtils2;
import com.iflytek.dripdevicebinding.a.a.ScreenUtils;
import com.iflytek.dripdevicebinding.a.a.SystemInfo;
import com.iflytek.dripdevicebinding.a.a.TelephonyInfo;
import com.iflytek.dripdevicebinding.a.a.TelephonyInfo.NetworkInfo2;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AppEnvironment {

    private static final String TAG = "AppEnvironment";

    /**
     * The shared instance that getInstance returns. It is null until the first getInstance call,
     * and null again after setInstance(null).
     */
    private static AppEnvironment instance;

    private static final String EMPTY = "";

    private static final String SERVER_URL_KEY = "IFLY_STATS_SERVER_URL";
    private static final String TEST_URL_KEY = "IFLY_STATS_TEST_URL";

    private static final String APP_ID_KEY = "IFLY_STATS_APP_ID";
    private static final String APP_CHANNEL_KEY = "IFLY_STATS_APP_CHANNEL";

    private static final String PHONE_NO_KEY = "phone_no_key";

    /**
     * Static, so a user agent built or set through any instance is shared by every instance and
     * survives setInstance.
     */
    private static String userAgent = null;

    private String uuid;
    private String brand;
    private String deviceId;
    private String androidId;

    private final String platformName = "android";

    private String appVersion;
    private String sdkVersion;
    private String phoneNo;

    private String sessionId;
    private String appId;
    private String appChannel;
    private String serverUrl;

    private Context context;

    private String netType;

    private String carrierName;

    /**
     * Set true only as the last step of init, after each lazy getter has run once. It is volatile
     * so other threads see the change.
     */
    private volatile boolean initialized;

    private volatile String buildInfo;

    private String imei;

    private String imsi;

    private String iccid;

    /**
     * androidId starts empty so the first getAndroidId call queries the system settings.
     */
    private AppEnvironment() {
        this.androidId = EMPTY;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /**
     * The order of the getter calls does not matter; each one fills its own cache field. The flag
     * is raised only after all of them return.
     */
    public void init(Context ctx) {

        this.context = ctx;

        getAppVersion();
        getAndroidId();
        getDeviceId();
        getNetType();
        getBuildInfo();

        getUserAgent();

        new HashMap<String, String>();

        initialized = true;
    }

    /**
     * Tries Settings.Secure first and then Settings.System. Any exception is only logged. If both
     * lookups yield null or empty, that value is stored, and the next call tries again because the
     * emptiness check still passes.
     */
    public String getAndroidId() {

        if (TextUtils.isEmpty(androidId)) {
            String value = androidId;

            try {
                value = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                if (Logger2.isEnabled()) {
                    Logger2.debug(TAG, "Exception " + e.getMessage());
                }
            }

            if (TextUtils.isEmpty(value)) {
                try {
                    value = Settings.System.getString(context.getContentResolver(), "android_id");
                } catch (Exception ignored) {
                    if (Logger2.isEnabled()) {
                        Logger2.debug(TAG, "Exception " + ignored.getMessage());
                    }
                }
            }

            if (Logger2.isEnabled()) {
                Logger2.debug(TAG, "value = " + value);
            }

            androidId = value;
        }

        return androidId;
    }

    public void setImei(String value) {
        this.imei = value;
    }

    public String getImei() {
        return imei;

    }

    public void setImsi(String value) {
        this.imsi = value;
    }

    public String getImsi() {
        return imsi;
    }

    public void setIccid(String value) {
        this.iccid = value;
    }

    public String getIccid() {
        return iccid;
    }

    /**
     * Re-queries TelephonyInfo whenever the cached value is null or blank, so only a non-blank
     * result sticks.
     */
    public String getDeviceId() {
        if (StringUtils2.isEmpty(deviceId)) {
            deviceId = TelephonyInfo.getDeviceId(context);
        }

        return deviceId;
    }

    /**
     * Unlike the Android ID, only null triggers a lookup. A missing result is stored as "", which
     * then stays cached for the life of this instance.
     */
    public String getNetType() {

        if (netType == null) {
            netType = NetworkUtils2.getNetType();
            netType = netType == null ? EMPTY : netType;
        }

        return netType;
    }

    /**
     * Same pattern as getNetType: a null result becomes "" and is never looked up again.
     */
    public String getBuildInfo() {
        if (buildInfo == null) {
            buildInfo = SystemInfo.getBuildInfo();
            buildInfo = buildInfo == null ? "" : buildInfo;
        }

        return buildInfo;
    }

    /**
     * Built once as MANUFACTURER|MODEL|PRODUCT|ANDROID<release>|resolution. For example, a
     * 1080x1920 screen on release 10 ends in "|ANDROID10|1080*1920". If display metrics are
     * missing, the resolution is "0*0".
     */
    public String getUserAgent() {
        if (StringUtils2.isEmpty(userAgent)) {
            StringBuilder sb = new StringBuilder();
            sb.append(readBuildField("MANUFACTURER"));
            sb.append("|").append(readBuildField("MODEL"));
            sb.append("|").append(readBuildField("PRODUCT"));
            sb.append("|").append("ANDROID").append(Build.VERSION.RELEASE);

            int width = 0;
            int height = 0;

            DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics(context);
            if (null != displayMetrics) {
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            }

            // The smaller side always comes first, so portrait 1080x1920 and landscape 1920x1080
            // both give "1080*1920".
            String resolution = width < height ? width + "*" + height : height + "*"
                    + width;
            sb.append("|").append(resolution);

            userAgent = sb.toString();
        }

        return userAgent;
    }

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    /**
     * Any failure, including a null context before init, falls back to "1.1.0". A null versionName
     * is returned as-is and is looked up again on the next call.
     */
    public String getAppVersion() {
        if (StringUtils2.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA).versionName;
            } catch (Exception ignored) {
                appVersion = "1.1.0";
            }
        }
        return appVersion;
    }

    public void setAppVersion(String ver) {
        this.appVersion = ver;
    }

    /**
     * Reads a public static Build field by name through reflection and returns its toString(). A
     * missing field, a null value or any other exception yields "".
     */
    private String readBuildField(String field) {
        try {
            Field fieldReflection = Build.class.getField(field);
            Build buildObj = new Build();
            if (fieldReflection != null) {
                return fieldReflection.get(buildObj).toString();
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * A blank or null value is ignored, so the previous uuid is kept. setBrand and setSdkVersion
     * follow the same rule.
     */
    public void setUuid(String value) {
        if (!StringUtils2.isEmpty(value))
            this.uuid = value;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String value) {
        if (!StringUtils2.isEmpty(value))
            this.brand = value;
    }

    /**
     * Accepts anything, including blank. A blank value makes the next getDeviceId call query
     * TelephonyInfo again. setAndroidId behaves the same way with the settings lookup.
     */
    public void setDeviceId(String value) {
        this.deviceId = value;
    }

    public void setAndroidId(String value) {
        this.androidId = value;
    }

    public String getPlatform() {
        return platformName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String value) {
        if (!StringUtils2.isEmpty(value))
            this.sdkVersion = value;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Ignores blank values and values equal to the current one. Only a real change is logged and
     * stored.
     */
    public void setPhoneNo(String newPhoneNo) {

        if (!StringUtils2.isEmpty(newPhoneNo) && !StringUtils2.isEqual(this.phoneNo, newPhoneNo)) {
            if (Logger2.isEnabled()) {
                Logger2.info(TAG, "save new phoneNo:" + newPhoneNo);
            }

            this.phoneNo = newPhoneNo;
        }
    }

    /**
     * Not cached; each call queries TelephonyInfo. Returns "" when no network info is available.
     */
    public String getNetworkName() {
        NetworkInfo2 networkInfo = TelephonyInfo.getNetworkInfo(context);

        return networkInfo != null ? networkInfo.getName() : EMPTY;
    }

    /**
     * Returns "wifi" when on Wi-Fi; otherwise returns the name NetworkUtils2 reports. It is
     * computed on every call.
     */
    public String getConnectionType() {
        String type = "";

        if (NetworkUtils2.isWifi(context)) {
            type = "wifi";
        } else {
            type = NetworkUtils2.getNetworkTypeName(context, true);
        }

        return type;
    }

    /**
     * Cached only once non-blank; a blank result is looked up again next time.
     */
    public String getCarrierName() {
        if (StringUtils2.isEmpty(carrierName)) {
            carrierName = TelephonyInfo.getCarrierName(context);
        }

        return carrierName;
    }

    /**
     * Replaces the instance that getInstance returns. Passing null makes the next getInstance call
     * build a fresh, uninitialized one.
     */
    public static void setInstance(AppEnvironment environment) {
        instance = environment;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isInitialized() {
        return initialized;
    }

}
