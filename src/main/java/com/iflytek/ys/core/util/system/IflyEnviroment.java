/*
 * Caches device, screen, package and network facts in static fields. The Context and system
 * services are stored once by initEnviroment and the values are filled lazily from them.
 * initEnviroment must run first: getVersionName, isWifi, getDataPath, getLocalMacAddress and
 * getUserAgent dereference the stored Context, manager or user agent without a null check. Cached
 * values use 0, null or empty as "not fetched yet", so a value that really is 0 or empty is
 * queried again on every call. getUserAgent joins a fixed prefix built during init with memory and
 * storage figures that it reads fresh on each call.
 */
package com.iflytek.ys.core.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;

/**
 * 获取系统相关环境信息
 *
 */
public class IflyEnviroment {

    private static final String TAG = "IflyEnviroment";

    /**
     * Set only once, by the first initEnviroment call that passes a non-null context; every other
     * service field is derived from it.
     */
    private static Context mContext;
    /**
     * Starts empty and changes only through setUUID; nothing in this class computes it.
     */
    private static String mUUID = "";
    private static String mIMEI;
    private static String mIMSI;
    private static WindowManager mWindowManager;
    /**
     * Width, height and density stay 0 until the matching getter finds mWindowManager set.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static float mScreenDensity;
    private static String mVersionName;
    private static int mVersionCode;
    private static PackageManager mPackageManager;
    private static String mPackagePath;
    private static SimInfoManager mSimInfoManager;
    private static String mMacAddress;
    private static String mAndroidId;
    private static String mUserAgent;

    /**
     * 初始化：应用程序在启动时，应调用此函数进行初始化
     *
     * @param context
     */
    public static void initEnviroment(Context context) {
        // A later call is ignored even if it passes a different context.
        if (mContext != null) {
            Logging.d(TAG, "initEnviroment()| has been invoked already, do nothing");
        } else {
            // 应用程序的上下文
            if (context != null) {
                // With a null context nothing is assigned, so a later call can still initialise.
                mContext = context;
                // 获取IMEI
                mSimInfoManager = new SimInfoManager(context);

                // 获取屏幕分辨率和屏幕密度
                mWindowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                
                mPackageManager = context.getPackageManager();
                
                //User Agent也在这里初始化
                mUserAgent = getBuildParams("MANUFACTURER")
                        + "|" + getBuildParams("MODEL") + "|"
                        + getBuildParams("PRODUCT") + "|" + "ANDROID"
                        + Build.VERSION.RELEASE + "|" + getDisplaySize() + "|" + getCpuName();
            }
        }
    }

    /**
     * 获取预设的UUID
     * @return
     */
    public static String getUUID() {
        return mUUID;
    }
    
    /**
     * 设置预设的UUID，以便直接取用
     * @param uuid
     */
    public static void setUUID(String uuid) {
        mUUID = uuid;
    }

    /**
     * 获取IMEI
     *
     * @return IMEI
     */
    public static String getIMEI() {
        // isEmpty already covers the length check. A null or empty result from SimInfoManager is
        // not kept, so the next call asks again.
        if (TextUtils.isEmpty(mIMEI) || mIMEI.length() < 1) {
            if (mSimInfoManager != null) {
                mIMEI = mSimInfoManager.getDeviceId();
            }
        }
        return mIMEI;
    }

    /**
     * 获取IMSI
     *
     * @return IMSI
     */
    public static String getIMSI() {
        if (TextUtils.isEmpty(mIMSI) || mIMSI.length() < 1) {
            if (mSimInfoManager != null) {
                mIMSI = mSimInfoManager.getIMSINumber();
            }
        }
        return mIMSI;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        // Before init this stays 0, because the manager is null. After init the width is read once
        // and reused.
        if (mScreenWidth == 0) {
            if (mWindowManager != null) {
                mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
            }
        }

        return mScreenWidth;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        if (mScreenHeight == 0) {
            if (mWindowManager != null) {
                mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
            }
        }
        return mScreenHeight;
    }

    public static float getScreenDensity() {
        // The density is read once from the default display's metrics; a missing display leaves it
        // 0 and it is retried later.
        if (0 == mScreenDensity) {
            if (mWindowManager != null) {
                Display display = mWindowManager.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    mScreenDensity = outMetrics.density;
                }
            }
        }

        return mScreenDensity;
    }

    // 获取版本名称
    public static String getVersionName() {
        // Requires initEnviroment first: only NameNotFoundException is caught, and null package
        // manager or context fields are not checked.
        if (TextUtils.isEmpty(mVersionName)) {
            try {
                mVersionName = mPackageManager.getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logging.e(TAG, "", e);
            }
        }

        return mVersionName;
    }

    // 获取版本号
    public static int getVersionCode() {
        // A version code of 0 counts as unset, so it is re-read on each call while it stays 0.
        if (mVersionCode == 0) {
            try {
                mVersionCode = mPackageManager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logging.e(TAG, "", e);
            }
        }
        return mVersionCode;
    }

    /**
     * check Network is available.
     * @return true network available, otherwise false;
     * */
    public static boolean isNetworkAvailable() {
        // Starts true, so a null manager or any caught exception reports the network as available.
        // A missing active network reports false, and a network that is still connecting counts as
        // available.
        boolean available = true;
        try {
            ConnectivityManager manager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    available = info.isConnectedOrConnecting();
                } else {
                    available = false;
                }
            }
        } catch (Exception e) {
            Logging.e("", "", e);
        }
        return available;
    }

    /**
     * check network is connected
     *
     * @return true
     */
    public static boolean isNetworkConnected() {
        // Starts false: unlike isNetworkAvailable, errors, a null manager or a network that is
        // only connecting all report not connected.
        boolean connected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    connected = info.isConnected();
                } else {
                    connected = false;
                }
            }
        } catch (Exception e) {
            Logging.e("", "", e);
        }

        return connected;
    }

    /**
     * 获取系统版本号
     *
     * @return int
     */
    public static int getOSVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统版本名称
     *
     * @return String
     */
    public static String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     *
     * @return String
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机生产商
     *
     * @return String
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 判断网络是否为wifi连接
     *
     * @return boolean
     */
    public static boolean isWifi() {
        // Has no try block and no null check on the manager, so it depends on initEnviroment
        // having stored a context.
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return info.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            return false;
        }
    }

    /**
     * 检查外部存储媒体是否可用
     *
     * @return boolean
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取工作目录
     *
     * @return
     */
    public static String getWorkDir() {
        // Builds a fixed folder under external storage root. The mkdirs result is ignored, so the
        // path is returned even if creation failed.
        File file = new File(Environment.getExternalStorageDirectory(), "ReadAssistant");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取工作目录
     *
     * @return
     */
    public static String getWorkSubDir(String subDir) {
        // Goes through getWorkDir, so the parent folder is also created on each call before the
        // subfolder.
        File file = new File(getWorkDir(), subDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 返回当前程序的数据文件夹
     *
     * @return
     */
    public static String getDataPath() {
        // The app's internal files directory is cached after the first call; it needs the stored
        // context.
        if (TextUtils.isEmpty(mPackagePath)) {
            mPackagePath = mContext.getFilesDir().getAbsolutePath();
        }

        return mPackagePath;
    }

    /**
     * 判断屏幕是否亮屏
     *
     * @param context
     * @return boolean
     */
    public static boolean isScreenOn(Context context) {
        // Uses the context passed in rather than the stored one, so it works before
        // initEnviroment.
        PowerManager manager = ((PowerManager) context
                .getSystemService(Context.POWER_SERVICE));
        return manager.isScreenOn();
    }
    /* 基站地址 */
    public static String getCellLocation() {
        // Returns an empty string when initEnviroment has not created the SIM helper.
        if (mSimInfoManager != null) {
            return mSimInfoManager.getCellLocation();
        }
        return "";
    }

    public static String getDisplaySize() {
        return getScreenWidth() + "*" + getScreenHeight();
    }

    public static ApnAccessorType getApnType() {
        ConnectionManager connManager = new ConnectionManager(mContext);
        // When the current connection is wifi, the result is WIFI without consulting ApnManager;
        // otherwise the APN helper decides from the SIM state.
        if (connManager.getCurrentNetworkType() == ConnectivityManager.TYPE_WIFI) {
            return ApnAccessorType.WIFI;
        }
        ApnManager manager = new ApnManager(mContext, mSimInfoManager);
        return manager.getAPNType();
    }

    public static String getMacAddress() {
        // Only a non-empty address is copied here, but getLocalMacAddress also writes mMacAddress
        // itself, even with null.
        if (TextUtils.isEmpty(mMacAddress)) {
            String address = getLocalMacAddress();
            if (null != address && address.length() > 0) {
                mMacAddress = address;
            }
        }
        return mMacAddress;
    }

    public static String getAndroidId() {
        if (TextUtils.isEmpty(mAndroidId)) {
            try {
                // Any exception, including a missing context, is caught and logged; the result
                // then stays null and is retried on the next call.
                mAndroidId = Settings.System.getString(mContext.getContentResolver(),
                        Settings.System.ANDROID_ID);
            } catch (Exception e) {
                Logging.e(TAG, "", e);
            }
        }
        return mAndroidId;
    }

    
    /**
     * 获取可用内存大小
     *
     * @param context
     * @return
     */
    public static String getAvailMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // availMem is in bytes; Formatter turns it into a short human-readable size string.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // mi.availMem; 当前系统的可用内存
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }

    /**
     * 获取网络子类型
     *
     * @return
     */
    public static String getNetSubName() {
        // Passes the stored context, so before initEnviroment the helper receives null.
        return NetworkUtils.getNetSubName(mContext);
    }

    /**
     * 获取User Agent
     * <p/>
     *
     * @return
     */
    public static String getUserAgent() {
        // 拼接需要长时间不变的字段值
        StringBuilder builder = new StringBuilder(mUserAgent);
        // 增加Android的若干参数
        builder.append("|" + getAvailMemory(mContext));
        // 增加未被程序使用的存储空间
        builder.append("|" + getAvailAbleRomSize());
        return builder.toString();
    }

    /**
     * 获取CPU信息
     * @return
     */
    public static String getCpuName() {
        return CpuUtils.getCpuInfo();
    }

    /**
     * 获得OS ID（即ANDROID,IOS,WINDOWSPHONE...）
     *
     * @return
     */
    public static String getOSId() {
        return "Android";
    }

    /**
     * 获取本机mac地址（通过WifiManager的连接信息获取）
     * <p/>
     *
     * @return
     */
    public static String getLocalMacAddress() {
        // The cached address is checked first, so wifi is queried only while it is null or empty.
        if (null == mMacAddress || mMacAddress.length() < 1) {
            String macAdd = null;
            WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAdd = wifiInfo.getMacAddress();
                // Stores whatever wifi reports, including null, which makes the next call query
                // again.
                mMacAddress = macAdd;
            }
        }
        return mMacAddress;
    }

    /**
     * 获取总内存
     *
     * @param context
     * @return
     */
    public static String getTotalMemory(Context context) {
        // The first line of this file is expected to look like "MemTotal: 4000000 kB". Splitting
        // on whitespace gives ["MemTotal:", "4000000", "kB"].
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] parts;
        long initial_memory = 0;
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            reader = new BufferedReader(fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            parts = firstLine.split("\\s+");
            // 1: Convert to bytes
            initial_memory = Integer.valueOf(parts[1]).intValue() * 1024L;
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        // If reading fails with IOException, initial_memory stays 0 and a zero size is formatted.
        return Formatter.formatFileSize(context, initial_memory);
    }

    /**
     * 获取未被程序使用的存储空间
     *
     * @return
     */
    public static String getAvailAbleRomSize() {
        // Any failure returns the empty string instead of a size.
        String availRomSize = "";
        try {
            // 取得存储空间路径
            File path = Environment.getDataDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long avaliableBlock = statFs.getAvailableBlocks();
            // Both operands are long, so for example 4096-byte blocks × 1000000 free blocks =
            // 4096000000 bytes without overflow.
            long availRoms = blockSize * avaliableBlock;
            availRomSize = Formatter.formatFileSize(mContext, availRoms);
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
        return availRomSize;
    }

    /**
     * 通过Build类获取信息
     * @param name
     * @return
     */
    private static String getBuildParams(String name) {
        String ret = "";
        try {
            // getField looks up a public field by name. For static fields such as MODEL, the
            // instance passed to get is ignored. An unknown name or a null value is caught and
            // gives "".
            Field field = Build.class.getField(name);
            Build build = new Build();
            if (null != field) {
                ret = field.get(build).toString();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 说明: 获取应用名称 <br>
     *
     * @param context
     * @return <br> */
    public static String getAppName(Context context) {
        String appName = null;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                // The label is resolved through its resource id, and any exception leaves appName
                // null.
                appName = context.getResources().getString(pi.applicationInfo.labelRes);
            } catch (Exception e) {
                // nothing
            }
        }
        return appName;
    }

    /**
     * 说明: 获取应用包名 <br>
     *
     * @param context
     * @return <br> */
    public static String getPackageName(Context context) {
        return (context == null ? null : context.getPackageName());
    }

    /**
     * 说明: 获取应用签名  <br>
     *
     * @param context
     * @return <br> */
    public static String getAppSignature(Context context) {
        String sign = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    Signature[] sigArray = pi.signatures;
                    StringBuilder sb = new StringBuilder();
                    // The character form of each signature is concatenated with no separator, in
                    // the order the package manager returns them.
                    for (Signature s : sigArray) {
                        sb.append(s.toCharsString());
                    }
                    sign = sb.toString();
                } catch (Exception e) {
                    Logging.d(TAG, "getAppSignature()| error happened", e);
                }
            }
        }
        return sign;
    }
    
    /**
     * 说明: 获取应用签名的摘要（十六进制）  <br>
     *
     * @param context
     * @param algorithm 摘要算法
     * @return <br> */
    public static String getAppSignature(Context context, String algorithm) {
        String sign = null;
        // Returns null for a null context or empty algorithm name. An unsupported algorithm is
        // caught below and also gives null.
        if (context != null && !StringUtils.isEmpty(algorithm)) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    Signature[] sigArray = pi.signatures;
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    for (Signature s : sigArray) {
                        // All signatures feed one digest in order, so the hex result covers the
                        // whole set, not just the first signature.
                        md.update(s.toByteArray());
                    }
                    sign = StringUtils.bytesToHexString(md.digest());
                } catch (Exception e) {
                    Logging.d(TAG, "getAppSignature()| error happened", e);
                }
            }
        }
        return sign;
    }
}
