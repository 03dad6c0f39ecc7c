/*
 * Works out which vendor ROM family the device runs by probing system properties, and exposes
 * boolean checks built on that result. getSystem picks a strategy by API level: from 25 (N_MR1) up
 * it reads each key through getSystemProperty, which calls android.os.SystemProperties.get by
 * reflection, and below 25 it parses build.prop from the root directory. Both strategies test the
 * families in the same order (MIUI, EMUI, OPPO, VIVO, Flyme), so the first match wins and an empty
 * string means none matched. Nothing is cached, so each isX call repeats the probe.
 */
package com.iflytek.ys.core.util.system;

import android.os.Build;
import android.os.Environment;

import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 品牌手机misc辅助类
 *
 */
public class OSUtils {
    private static final String TAG = "OSHelper";
    /**
     * Each SYS_* value is a tag getSystem can return, and each KEY_* is a property whose presence
     * marks that family; SYS_FLYME has no key and is detected from ro.build.display.id instead.
     */
    private static final String SYS_EMUI = "sys_emui";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    private static final String SYS_MIUI = "sys_miui";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String SYS_OPPO = "sys_oppo";
    private static final String KEY_OPPO_VERSION = "ro.build.version.opporom";
    private static final String SYS_VIVO = "sys_vivo";
    private static final String KEY_VIVO_VERSION = "ro.vivo.os.version";
    private static final String SYS_FLYME = "sys_flyme";

    /**
     * 判断当前系统是否是华为
     *
     * @return
     */
    public static boolean isHuaWei() {
        return SYS_EMUI.equals(getSystem());
    }

    /**
     * 判断当前系统是否是欧珀
     *
     * @return
     */
    public static boolean isOppo() {
        return SYS_OPPO.equals(getSystem());
    }

    /**
     * 判断当前系统是否是维沃
     *
     * @return
     */
    public static boolean isVivo() {
        return SYS_VIVO.equals(getSystem());
    }

    /**
     * 获取当前系统
     *
     * @return
     */
    private static String getSystem() {
        // Stays empty when no family matches or reading fails, so the equals checks above simply
        // return false.
        String SYSTEM = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            SYSTEM = getSystemV25(SYSTEM);
        } else {
            SYSTEM = getSystemLower(SYSTEM);
        }
        return SYSTEM;
    }
    /**
     * SDK<25时的系统判断方式
     * @param SYSTEM
     * @return
     */

    private static String getSystemLower(String SYSTEM) {

        try {
            final Properties prop = new Properties();
            // If build.prop can't be opened or parsed, the catch below logs it and the incoming
            // SYSTEM value, empty when called from getSystem, is returned.
            prop.load(new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop")));
            // All three MIUI keys must be absent to go further, and any one present selects
            // SYS_MIUI at the outer else; the nested test does the same for the EMUI keys.
            if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) == null && prop.getProperty(KEY_MIUI_VERSION_NAME, null) == null
                    && prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null) {
                if (prop.getProperty(KEY_EMUI_API_LEVEL, null) == null && prop.getProperty(KEY_EMUI_VERSION, null) == null
                        && prop.getProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, null) == null) {
                    if (prop.getProperty(KEY_OPPO_VERSION, null) != null) {
                        SYSTEM = SYS_OPPO;
                    } else if (prop.getProperty(KEY_VIVO_VERSION, null) != null) {
                        SYSTEM = SYS_VIVO;
                    } else if (getMeizuFlymeOSFlag().toLowerCase().contains("flyme")) {
                        SYSTEM = SYS_FLYME;
                    }
                } else {
                    SYSTEM = SYS_EMUI;
                }
            } else {
                SYSTEM = SYS_MIUI;
            }
        } catch (final Exception e) {
            Logging.d(TAG, "getSystem()| error happened", e);
        }
        return SYSTEM;

    }

    /**
     * SDK>=25时的系统判断方式
     */
    private static String getSystemV25(String SYSTEM) {

        // A key counts as present when its value is non-empty; the empty default makes a missing
        // key or a failed reflective call read as absent. Example: a device with
        // ro.build.version.opporom but no MIUI or EMUI key reaches the third branch and gets
        // SYS_OPPO.
        if (!StringUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE, "")) || !StringUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, ""))
                || !StringUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, ""))) {
            SYSTEM = SYS_MIUI;
        } else if (!StringUtils.isEmpty(getSystemProperty(KEY_EMUI_API_LEVEL, "")) || !StringUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION, "")) || !StringUtils.isEmpty(getSystemProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, ""))) {
            SYSTEM = SYS_EMUI;
        } else if (!StringUtils.isEmpty(getSystemProperty(KEY_OPPO_VERSION, ""))) {
            SYSTEM = SYS_OPPO;
        } else if (!StringUtils.isEmpty(getSystemProperty(KEY_VIVO_VERSION, ""))) {
            SYSTEM = SYS_VIVO;
        } else if (getMeizuFlymeOSFlag().toLowerCase().contains("flyme")) {
            SYSTEM = SYS_FLYME;
        }
        return SYSTEM;
    }


    /**
     * 反射获取系统属性
     *
     * @return
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        String line = defaultValue;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection;
            // get(String, String) is static, so the receiver passed to invoke is ignored.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getter = clz.getMethod("get", new Class<?>[]{String.class, String.class});
            line = (String) getter.invoke(clz, propName, defaultValue);
        } catch (Exception e) {
            Logging.d(TAG, "getSystemProperty()| error happened", e);
        }
        return line;
    }

    /**
     * 获取魅族手机的flyme系统标识 Flyme OS [4.x]
     *
     * @return
     */
    private static String getMeizuFlymeOSFlag() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * 判断是否是小米 ROM
     *
     * @return
     */
    public static boolean isMIUIRom() {
        boolean result = false;
        try {
            // Only whether the class can be loaded is tested, and a failed load leaves result
            // false; this check does not use the property probe behind getSystem.
            Class.forName("miui.os.Build");
            result = true;
        } catch (Exception e) {
            Logging.w(TAG, "isMIUIRom(), Class.forName() occur error!");
        }
        Logging.d(TAG, "isMIUIRom(), return = " + result);
        return result;
    }

}
