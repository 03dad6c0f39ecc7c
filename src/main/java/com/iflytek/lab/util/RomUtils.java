/*
 * Reads Android system properties by reflection on android.os.SystemProperties, caches each
 * answer, and reports which vendor ROM properties a device carries. getSystemProperty is the
 * single lookup path. It checks the shared cache, resolves the reflective handles through init,
 * and then stores either the value or the UNKNOWN marker. The query methods pass fixed property
 * keys through append into a map the caller supplies. queryRomInfoSync runs every group into one
 * new map, and queryRomInfo waits until subscription to do that work.
 */
package com.iflytek.lab.util;

import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RomUtils {
    private static final String TAG = "RomUtils";

    public static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    public static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    public static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    public static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    public static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    public static final String KEY_FLYME_ID_FALG_KEY = "ro.build.display.id";
    public static final String KEY_FLYME_ID_FALG_VALUE_KEYWORD = "Flyme";
    public static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
    public static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
    public static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";

    public static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    public static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    public static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    public static final String KEY_VERSION_GIONEE = "ro.gn.sv.version";
    public static final String KEY_VERSION_LENOVO = "ro.lenovo.lvp.version";

    /**
     * Cache marker for a key that was looked up and came back null or failed. ConcurrentHashMap
     * rejects null values, so a separate object is needed to tell a known-missing key from one
     * that was never asked.
     */
    private static Object UNKNOWN = new Object();
    private static Map<String, Object> sPropertiesMap = new ConcurrentHashMap<>();
    private static Class<?> sSystemPropertiesClazz;
    private static Method sGetStringMethod;


    /**
     * Resolves the reflective class and method on first use and reports whether both are
     * available. Any failure is swallowed and shows up only as a false return.
     */
    private static boolean init() {
        if (sSystemPropertiesClazz == null || sGetStringMethod == null) {
            synchronized (RomUtils.class) {
                try {
                    if (sSystemPropertiesClazz == null) {
                        sSystemPropertiesClazz = Class.forName("android.os.SystemProperties");
                        sGetStringMethod = sSystemPropertiesClazz.getDeclaredMethod("get", String.class);
                    }

                } catch (Throwable e) {
                }
            }

        }
        return (sSystemPropertiesClazz != null) && (sGetStringMethod != null);
    }


    /**
     * Returns the cached String, or null when the cache holds UNKNOWN. Otherwise it makes one
     * reflective get and records the outcome. If init fails, nothing is cached and null is
     * returned, so a later call tries the lookup again.
     */
    private static String getSystemProperty(String propName) {
        Object platID = sPropertiesMap.get(propName);
        if (platID == UNKNOWN) {
            return null;
        }

        if (platID != null) {
            return (String) platID;
        }

        String result = null;
        if (init()) {
            try {
                result = (String) sGetStringMethod.invoke(sSystemPropertiesClazz, propName);
                if (result == null) {
                    sPropertiesMap.put(propName, UNKNOWN);
                } else {
                    sPropertiesMap.put(propName, result);
                }
            } catch (Throwable e) {
                // A reflective failure is remembered as UNKNOWN, so later calls for this key
                // return null without retrying.
                sPropertiesMap.put(propName, UNKNOWN);
            }
        }

        return result;
    }

    private RomUtils() {
    }

    /**
     * Puts the key into the map only when its value passes StringUtils.isNotBlank, so missing or
     * blank values never appear as entries.
     */
    private static void append(Map<String, String> map, String key) {
        String value = getSystemProperty(key);
        if (StringUtils.isNotBlank(value)) {
            map.put(key, value);
        }
    }

    public static void queryMiUIInfo(Map<String, String> map) {
        append(map, KEY_MIUI_VERSION_CODE);
        append(map, KEY_MIUI_VERSION_NAME);
        append(map, KEY_MIUI_INTERNAL_STORAGE);
    }

    public static void queryEmUIInfo(Map<String, String> map) {
        append(map, KEY_EMUI_API_LEVEL);
        append(map, KEY_EMUI_CONFIG_HW_SYS_VERSION);
        append(map, KEY_EMUI_VERSION);
    }

    public static void queryFlyMeInfo(Map<String, String> map) {
        append(map, KEY_FLYME_ID_FALG_KEY);
        append(map, KEY_FLYME_ID_FALG_VALUE_KEYWORD);
        append(map, KEY_FLYME_ICON_FALG);
        append(map, KEY_FLYME_SETUP_FALG);
        append(map, KEY_FLYME_PUBLISH_FALG);
    }

    public static void queryOppoInfo(Map<String, String> map) {
        append(map, KEY_VERSION_OPPO);
    }

    public static void querySmartisanInfo(Map<String, String> map) {
        append(map, KEY_VERSION_SMARTISAN);
    }

    public static void queryVivoInfo(Map<String, String> map) {
        append(map, KEY_VERSION_VIVO);
    }

    public static void queryGioneeInfo(Map<String, String> map) {
        append(map, KEY_VERSION_GIONEE);
    }

    public static void queryLenovoInfo(Map<String, String> map) {
        append(map, KEY_VERSION_LENOVO);
    }

    /**
     * The key constants are all distinct, so no group overwrites another. On a device exposing
     * none of these properties, or where reflection is unavailable, the map comes back empty.
     */
    public static Map<String, String> queryRomInfoSync() {
        Map<String, String> map = new HashMap<>();
        queryMiUIInfo(map);
        queryEmUIInfo(map);
        queryFlyMeInfo(map);
        queryOppoInfo(map);
        querySmartisanInfo(map);
        queryVivoInfo(map);
        queryGioneeInfo(map);
        queryLenovoInfo(map);
        return map;
    }

    /**
     * Nothing is read until subscription. No scheduler is set, so the lookups run on the
     * subscribing thread. Each subscription builds a new map, while the property cache stays
     * shared.
     */
    public static Observable<Map<String, String>> queryRomInfo() {
        return Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, queryRomInfoSync());
            }
        });
    }

    /**
     * True only when the lookup yields a non-null value, so a cached UNKNOWN or a failed init
     * gives false. isEmUI and isFlyMe apply the same test to their own keys.
     */
    public static final boolean isMiUI() {
        return getSystemProperty(KEY_MIUI_VERSION_NAME) != null;
    }

    public static final boolean isEmUI() {
        return getSystemProperty(KEY_EMUI_VERSION) != null;
    }

    public static final boolean isFlyMe() {
        return getSystemProperty(KEY_FLYME_PUBLISH_FALG) != null;
    }

}
