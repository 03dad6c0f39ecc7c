/*
 * Static lookups about the running app and device, each catching failures and handing back a
 * neutral value instead: an empty string, 0, false, the default channel or a fallback from
 * AppConfigs. Methods without a Context argument read the application from IflyApplication.getApp;
 * the ones taking a Context use the one given. The channel methods build on one another,
 * getChannel reading the manifest and the id forms parsing its result, and the device id methods
 * likewise all end at the Android ID.
 */
package com.iflytek.lab.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.lab.AppConfigs;
import com.iflytek.lab.IflyApplication;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The app's view of itself and its device: package and version, channel (meta-data CHANNEL of
 * the manifest), debug state, device ids, network state, and a few system intents.
 */
public class IflyHelper {
    private static final String TAG = "IflyHelper";
    private static final String META_CHANNEL = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "0";
    private static final Random RANDOM = new Random();

    /**
     * Can be null; getPackageName, getPackageInfo and isDebug then fall back to an empty or
     * default result.
     */
    private static Context app() {
        return IflyApplication.getApp();
    }

    // ---- app ----

    public static String getPackageName() {
        Context context = app();
        return context == null ? "" : context.getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        Context context = app();
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Falls back to the compile-time AppConfigs.VERSION_CODE when the package manager gives no
        // info, so callers always get a number.
        return info == null ? AppConfigs.VERSION_CODE : info.versionCode;
    }

    /** Debug build: AppConfigs.IS_DEBUG or a debuggable application. */
    public static boolean isDebug() {
        Context context = app();
        // The configured flag wins; otherwise the installed app's debuggable flag decides, which
        // counts as false without an application context.
        return AppConfigs.IS_DEBUG || (context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /** Logs are written in debug builds, or when debug logging is switched on. */
    public static boolean hasLog() {
        return isDebug() || Logging.isDebugLogging();
    }

    public static void printStackTraceIfDebug(Throwable t) {
        if (isDebug() && t != null) {
            Logging.printStackTrace(t);
        }
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses is called once for the null check and again to iterate; if no
        // entry matches this pid, the package name is returned, which is also the default name of
        // the main process.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        return context.getPackageName();
    }

    // ---- channel ----

    /** The channel named by the manifest's meta-data CHANNEL, or "0". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // meta.get is used instead of getString because a numeric manifest value is stored as
            // a number, which getString would not return; String.valueOf turns either kind into
            // text.
            if (meta != null && meta.get(META_CHANNEL) != null) {
                return String.valueOf(meta.get(META_CHANNEL));
            }
        } catch (Exception e) {
            Logging.e(TAG, "getChannel", e);
        }
        return DEFAULT_CHANNEL;
    }

    /** The channel as a number; 0 when it is not one. */
    public static int changeChanel(String channel) {
        try {
            // Trims first, so " 12 " gives 12; text such as "12a", a value beyond int range or a
            // null channel all throw and map to 0.
            return Integer.parseInt(channel.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getChannelId(Context context) {
        return changeChanel(getChannel(context));
    }

    public static String getChannelIdText(Context context) {
        return String.valueOf(getChannelId(context));
    }

    public static String getDataStatisticsChannel(Context context) {
        return getChannel(context);
    }

    // ---- device ----

    public static String getAndroidId(Context context) {
        // ANDROID_ID is read from secure settings; a null result becomes an empty string so the
        // device id methods never return null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getIflytekDeviceId(Context context) {
        return getDeviceId(context);
    }

    /** The IMEI where the system still gives it to the app, else "". */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager.getDeviceId needs a phone-state permission and, on newer systems,
            // throws or returns null for ordinary apps; both cases end in an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceInfo(Context context) {
        return "model=" + getDeviceModel() + ", manufacturer=" + getOSManufacturer()
                + ", os=" + getOSVersionName() + ", deviceId=" + getDeviceId(context)
                + ", version=" + getVersionName() + ", channel=" + getChannel(context);
    }

    /** Huawei sign-in and pay are offered on Huawei devices only. */
    public static boolean supportHuaweiLoginAndBuy(Context context) {
        // Decides from Build.MANUFACTURER alone, matching either of two fixed names in any letter
        // case.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ---- network ----

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectNetwork(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnect(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "wifi", "mobile", or "none". */
    public static String getCurrentNetworkType(Context context) {
        // Wi-Fi is checked first; any other connected type, such as Ethernet, falls through both
        // checks and reads as "none".
        if (isWifiConnect(context)) return "wifi";
        if (isMobileConnect(context)) return "mobile";
        return "none";
    }

    public static String getNetworkProvider(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** The first IPv4 address of this device that is not loopback, or "". */
    public static String getHostIP() {
        try {
            // getNetworkInterfaces returns null when the device has no interfaces, which makes
            // Collections.list throw; that lands in the catch and yields an empty string.
            // Interfaces are taken in the order the system lists them, and IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "getHostIP", e);
        }
        return "";
    }

    // ---- text ----

    public static int getRandomNumber(int min, int max) {
        // Inclusive at both ends: min 3, max 5 gives nextInt(3), so 3, 4 or 5. When max is below
        // min the bound is clamped to 1 and min comes back.
        return min + RANDOM.nextInt(Math.max(1, max - min + 1));
    }

    public static String urlEncode(String text) {
        try {
            // A null text is encoded as an empty string; UTF-8 is a charset every Java platform
            // must support, so the catch is not expected to run.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** A time as how long ago it was: 刚刚, N分钟前, N小时前, N天前, or the date. */
    public static String updateTimeMsg(long time) {
        // A time in the future gives a negative difference and falls into the first branch. Worked
        // case: a difference of 5,400,000 ms is at least an hour and under a day, so 5,400,000 /
        // 3,600,000 = 1 hour is reported.
        long diff = System.currentTimeMillis() - time;
        long minute = 60 * 1000L;
        if (diff < minute) return "刚刚";
        if (diff < 60 * minute) return diff / minute + "分钟前";
        if (diff < 24 * 60 * minute) return diff / (60 * minute) + "小时前";
        // Past 30 days the absolute date is shown, formatted with the China locale and the
        // device's default time zone.
        if (diff < 30 * 24 * 60 * minute) return diff / (24 * 60 * minute) + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** A word count in 万字 from ten thousand up, else in 字. */
    public static String wordsToWanUnit(String words) {
        long count = NumberUtils.parseLong(words, 0L);
        if (count < 10000) return count + "字";
        // Example: 123456 gives 12.3456, printed with one decimal as 12.3; 9999 stays below the
        // threshold and is shown as a plain count.
        return String.format(Locale.CHINA, "%.1f万字", count / 10000f);
    }

    // ---- system ----

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is null; the text goes in as the only item, replacing whatever was on
            // the clipboard.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static String getStringFromClipboard() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Guards against an empty clipboard before reading item 0; a non-text item gives null text
        // and thus an empty string.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Any lookup failure, most often an unknown package, is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openOtherApp(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(packageName, className));
            // NEW_TASK lets the launch work from a non-activity context such as the application;
            // failures, such as a missing or unexported activity, come back as false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean deepLinkStartActivity(Context context, String deepLink) {
        try {
            // A link that no installed app handles makes startActivity throw, which is caught and
            // reported as false.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens QQ on the group that the key names. */
    public static boolean joinQQGroup(Context context, String key) {
        // The key is appended as given, without URL encoding, so it must already be safe to place
        // in the query.
        return deepLinkStartActivity(context,
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }
}
