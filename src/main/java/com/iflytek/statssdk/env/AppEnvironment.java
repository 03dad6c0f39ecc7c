/*
 * Holds a process-wide singleton that gathers app and device details once and hands them to the
 * rest of the SDK. init must run first. It stores the context, reads appId, channel and an
 * optional configuration class from manifest meta-data, and fixes the origin channel. It then
 * calls each lazy getter so values are cached and several identifiers are pushed into ServerUrls
 * request headers. Most getters fetch a value only while their field is null or empty, so later
 * calls reuse the first result.
 */
package com.iflytek.statssdk.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.common.util.data.StringUtils;
import com.iflytek.common.util.log.Logging;
import com.iflytek.common.util.security.Base64Utils;
import com.iflytek.common.util.system.CpuUtils;
import com.iflytek.common.util.system.DeviceIdentity;
import com.iflytek.common.util.system.NetworkUtils;
import com.iflytek.common.util.system.PhoneInfoUtils;
import com.iflytek.common.util.system.PhoneStateUtils;
import com.iflytek.common.util.system.SimUtils;
import com.iflytek.statssdk.config.LogConfiguration;
import com.iflytek.statssdk.control.LogSettings;
import com.iflytek.statssdk.interfaces.ILogConfig;
import com.iflytek.statssdk.interfaces.IStatsDataInterface;
import com.iflytek.statssdk.log.ReflectionUtils;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.log.crypto.CipherUtils;
import com.iflytek.statssdk.storage.SettingsPersistHelper;

import java.lang.reflect.Field;

public final class AppEnvironment {

    /**
     * Created on the first getInstance call; most getters need the context that init stores, so
     * init has to run before them.
     */
    private static AppEnvironment instance;
    private final String osName = "android";
    /**
     * Static, so the built device string is shared across the process and computed once rather
     * than per instance.
     */
    private static String deviceInfo;
    /**
     * Remaining attempts at loading meta-data. It is set to 0 after a load finishes or when the
     * app has no meta-data, and lowered by one when the package lookup throws. getAppId and
     * getChannel stop retrying once it reaches 0.
     */
    private static int initRetries = 5;
    private Context context;
    private String appId;
    private String channel;
    private String originChannel;
    private String phoneNo;
    private DeviceIdentity deviceIdentity;
    private String macAddress;
    private volatile String cpuSerial;
    private boolean debugMode;
    /**
     * Starts empty so the isEmpty check in getAndroidId triggers the first lookup.
     */
    private String androidId = "";
    private String appVersion;
    IStatsDataInterface statsDataInterface;
    private String imsi;
    /**
     * Set only at the end of init, after every cached value has been requested.
     */
    private volatile boolean initialized;

    private AppEnvironment() {
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public synchronized static AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    /**
     * The data interface is stored before loadMetaData runs, because that method hands the
     * configuration it builds to this interface.
     */
    public final void init(final Context context, boolean debug, IStatsDataInterface dataInterface) {
        this.context = context;
        this.debugMode = debug;
        this.statsDataInterface = dataInterface;
        loadMetaData();
        // The origin channel is the first channel this install recorded. Settings are checked
        // first, then a file copy, and only when both are empty is the current channel written to
        // both. Example: settings empty, file holds "A": settings are restored to "A" even if the
        // manifest now says "B".
        originChannel = SettingsPersistHelper.readSettings("origin_channel");
        if (StringUtils.isEmpty(originChannel)) {
            originChannel = SettingsPersistHelper.readFromFile(this.context, "origin_channel");
            if (!StringUtils.isEmpty(originChannel)) {
                SettingsPersistHelper.saveSettings("origin_channel", originChannel);
            } else {
                if (StringUtils.isEmpty(originChannel)) {
                    originChannel = channel;
                }
                SettingsPersistHelper.saveSettings("origin_channel", originChannel);
                SettingsPersistHelper.saveToFile(this.context, "origin_channel", originChannel);
            }
        }
        // Called for their side effect of filling the caches; getDeviceIdentity also adds identity
        // headers to ServerUrls.
        getAppVersion();
        getAndroidId();
        getImsi();
        getDeviceIdentity();
        getMacAddress();
        getCpuSerial();
        getDeviceInfo();
        // The stored phone number is XOR-obfuscated and Base64-encoded
        String string = LogSettings.getString("phone_no", null);
        if (!StringUtils.isEmpty(string)) {
            byte[] decode = Base64Utils.decode(string);
            byte[] xor = CipherUtils.xor(decode, "phone_no_key".getBytes());
            this.phoneNo = new String(xor);
        } else {
            this.phoneNo = null;
        }
        // The serial number and mmcCid become headers only when non-empty; putHeader itself would
        // accept an empty value.
        String serialNo = PhoneInfoUtils.getSerialNo();
        String mmcCid = PhoneInfoUtils.getMmcCid();
        if (!StringUtils.isEmpty(serialNo)) {
            ServerUrls.putHeader("serialno", serialNo);
        }
        if (!StringUtils.isEmpty(mmcCid)) {
            ServerUrls.putHeader("sdid", mmcCid);
        }
        initialized = true;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Tries Settings.Secure first and Settings.System as a fallback. Exceptions are only logged,
     * so the result may stay null or empty, and then the lookup runs again on the next call.
     */
    public final String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                if (Logging.isDebugLogging()) {
                    SdkLog.debug("AppEnvironment", "Exception " + e.getMessage());
                }
            }

            if (TextUtils.isEmpty(androidId)) {
                try {
                    androidId = Settings.System.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    if (Logging.isDebugLogging()) {
                        SdkLog.debug("AppEnvironment", "Exception " + e.getMessage());
                    }
                }
            }

            if (Logging.isDebugLogging()) {
                SdkLog.debug("AppEnvironment", "value = " + androidId);
            }
        }

        return androidId;
    }

    /**
     * SimUtils is queried again on every call while the cached IMSI is empty.
     */
    public final String getImsi() {
        if (StringUtils.isEmpty(imsi)) {
            imsi = SimUtils.getIMSINumber(context);
        }
        return imsi;
    }

    /**
     * Refetched while the cached identity or its deviceId is missing. Each fetch that returns an
     * identity rewrites the fixedDeviceId, imei1 and imei2 headers. putHeader skips null values,
     * so an absent IMEI leaves any earlier header in place.
     */
    public final DeviceIdentity getDeviceIdentity() {
        if (deviceIdentity == null || StringUtils.isEmpty(deviceIdentity.deviceId)) {
            deviceIdentity = SimUtils.getDeviceIdentity(context);
            if (deviceIdentity != null) {
                ServerUrls.putHeader("fixedDeviceId", deviceIdentity.getFixedId());
                ServerUrls.putHeader("imei1", deviceIdentity.imei1);
                ServerUrls.putHeader("imei2", deviceIdentity.imei2);
            }
        }
        return deviceIdentity;
    }

    /**
     * Caches "" when no MAC is found, so the file is read at most once; only null triggers a
     * lookup.
     */
    public final String getMacAddress() {
        if (macAddress == null) {
            macAddress = PhoneStateUtils.getLocalMacAddrFromFile();
            if (macAddress == null) {
                macAddress = "";
            }
        }
        return macAddress;
    }

    /**
     * Same rule as the MAC address: a null result is stored as "", so CpuUtils is not asked again.
     */
    public final String getCpuSerial() {
        if (cpuSerial == null) {
            cpuSerial = CpuUtils.getCpuSerial();
            cpuSerial = cpuSerial == null ? "" : cpuSerial;
        }
        return cpuSerial;
    }

    /**
     * Builds manufacturer|model|product|ANDROID<release>|<short>*<long>. Example: a 1080x1920
     * screen held in landscape reports width 1920 and height 1080. The else branch then yields
     * "1080*1920", so orientation never changes the string. Without display metrics the size part
     * is "0*0".
     */
    public final String getDeviceInfo() {
        if (StringUtils.isEmpty(deviceInfo)) {
            String manuf = getBuildProperty("MANUFACTURER");
            String model = getBuildProperty("MODEL");
            String product = getBuildProperty("PRODUCT");
            String release = Build.VERSION.RELEASE;

            final StringBuilder dev = new StringBuilder();
            dev.append(manuf).append("|").append(model).append("|").append(product).append("|ANDROID")
                    .append(release);

            DisplayMetrics metrics = PhoneInfoUtils.getDisplayMetrics(context);
            int x = 0;
            int y = 0;
            if (metrics != null) {
                x = metrics.widthPixels;
                y = metrics.heightPixels;
            }
            String xy = "";
            if (x < y) {
                xy = x + "*" + y;
            } else {
                xy = y + "*" + x;
            }
            dev.append("|").append(xy);
            deviceInfo = dev.toString();
        }
        return deviceInfo;
    }

    /**
     * Falls back to "1.1.0" only when the package lookup throws. A null versionName is stored as
     * is, and the next call retries.
     */
    public final String getAppVersion() {
        if (StringUtils.isEmpty(appVersion)) {
            try {
                appVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (Exception e) {
                appVersion = "1.1.0";
            }
        }
        return appVersion;
    }

    /**
     * Empty input is ignored, so a version set here cannot be cleared back to the package lookup.
     */
    public final void setAppVersion(String appVersion) {
        if (!TextUtils.isEmpty(appVersion))
            this.appVersion = appVersion;
    }

    /**
     * Reads a public static Build field by name through reflection. Returns "" when the field is
     * missing or holds null, because the exception from calling toString on null is caught.
     */
    private static String getBuildProperty(String field) {
        try {
            Field f = Build.class.getField(field);
            Build b = new Build();
            if (f != null) {
                return f.get(b).toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * When init left appId null and attempts remain, this retries the meta-data load. The result
     * may still be null, and the load can throw.
     */
    public final String getAppId() {
        if (appId == null) {
            if (initRetries > 0) {
                loadMetaData();
            }
        }
        return appId;
    }

    public final void setAppId(String appId) {
        if (!StringUtils.isEmpty(appId)) {
            this.appId = appId;
        }
    }

    public static String getOsName() {
        return "android";
    }

    /**
     * Does nothing once initRetries is 0. Manifest values fill only an appId or channel that is
     * still null, so values set in code take precedence. A package lookup exception costs one
     * retry and is rethrown. An entry whose value is not a string, such as a number, reads as null
     * and throws. A registered data interface is given a configuration: the one from the
     * ILogConfig class named under LogConfiguration, or a default one.
     */
    private void loadMetaData() {
        if (initRetries > 0) {
            String className = null;
            if (appId == null || channel == null) {
                final String packageName = this.context.getPackageName();
                ApplicationInfo info = null;
                try {
                    PackageManager pkgManager = this.context.getPackageManager();
                    info = pkgManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // With no meta-data at all, retries end for good and the data interface still
                    // gets a default configuration.
                    if (info == null || info.metaData == null) {
                        initRetries = 0;
                        if (statsDataInterface != null) {
                            statsDataInterface.initConfig(context, new LogConfiguration());
                        }
                        return;
                    }
                } catch (Exception e) {
                    initRetries--;
                    throw new IllegalArgumentException(" get application info error! ", e);
                }

                Bundle metaData = info.metaData;
                if (appId == null && metaData.containsKey("IFLY_STATS_APP_ID")) {
                    appId = metaData.getString("IFLY_STATS_APP_ID");
                    if (appId == null) {
                        throw new RuntimeException("meta-data not support digital-only appId,"
                                + " def in strings.xml, or set in code!");
                    }
                }

                if (channel == null && metaData.containsKey("IFLY_STATS_APP_CHANNEL")) {
                    channel = metaData.getString("IFLY_STATS_APP_CHANNEL");
                    if (channel == null) {
                        throw new RuntimeException("meta-data not support digital-only channel,"
                                + " def in string.xml, or set in code!");
                    }
                }

                if (metaData.containsKey("LogConfiguration")) {
                    className = metaData.getString("LogConfiguration");
                    if (className == null) {
                        throw new RuntimeException("meta-data not support digital-only channel,"
                                + " def in string.xml, or set in code!");
                    }
                }
            }

            // Reached after a completed read, or directly when appId and channel were both already
            // known; either way no further reload happens.
            initRetries = 0;

            LogConfiguration configuration = null;
            if (className != null) {
                // When newInstance yields null, configuration stays null and the default created
                // below is used.
                ILogConfig config = ReflectionUtils.newInstance(className, ILogConfig.class);
                if (config != null) {
                    configuration = new LogConfiguration();
                    config.initConfig(context, configuration);
                }
            }

            if (statsDataInterface != null) {
                if (configuration == null) {
                    configuration = new LogConfiguration();
                }
                statsDataInterface.initConfig(context, configuration);
            }
        }
    }

    /**
     * Uses the same lazy meta-data reload as getAppId.
     */
    public final String getChannel() {
        if (channel == null) {
            if (initRetries > 0) {
                loadMetaData();
            }
        }
        return channel;
    }

    public final void setChannel(String channel) {
        if (!StringUtils.isEmpty(channel))
            this.channel = channel;
    }

    /**
     * Assigned only in init, so it can differ from a channel changed later through setChannel.
     */
    public final String getOriginChannel() {
        return originChannel;
    }

    public final String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Ignores empty or unchanged numbers. A new number is kept in memory and written to
     * LogSettings in the same encoded form that init decodes.
     */
    public final void setPhoneNo(String phoneNo) {
        if (!StringUtils.isEmpty(phoneNo) && !StringUtils.isEquals(this.phoneNo, phoneNo)) {
            if (Logging.isDebugLogging()) {
                SdkLog.info("AppEnvironment", "save new phoneNo:" + phoneNo);
            }
            this.phoneNo = phoneNo;
            String encodeString = StringUtils.isEmpty(phoneNo) ? null
                    : Base64Utils.encode(CipherUtils.xor(phoneNo.getBytes(), "phone_no_key".getBytes()));
            LogSettings.setString("phone_no", encodeString);
        }
    }

    /**
     * Queried fresh on each call, unlike the cached identifiers; returns "" when no cell info is
     * available.
     */
    public final String getCellInfo() {
        SimUtils.MobileCellInfo cellInfo = SimUtils.getMobileCellInfo(context);
        return cellInfo != null ? cellInfo.getString() : "";
    }

    /**
     * Wi-Fi is checked first; otherwise the APN type reported by NetworkUtils is returned.
     */
    public final String getNetworkType() {
        if (NetworkUtils.isWifiNetworkType(context)) {
            return "wifi";
        } else {
            return NetworkUtils.getApnType(context, true);
        }
    }

    public final String getCarrierName() {
        return NetworkUtils.getNetSubName(this.context);
    }

    public final boolean isDebugMode() {
        return debugMode;
    }

}
