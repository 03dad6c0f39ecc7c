/*
 * Keeps app settings in one private SharedPreferences file, named after the package plus
 * ".settings". Access goes through a lazily created singleton with typed get, put and remove
 * methods, and the class lists the key names callers use. Every write goes through Editor.apply(),
 * so the in-memory value changes at once and the disk write happens in the background; the Async
 * methods behave exactly like their plain counterparts. When a key is missing, readers return the
 * caller's default or a fixed fallback of "" or -1000. Creating the instance also deletes one
 * leftover key.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.IflyApplication;

public class PreferenceUtils {

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static PreferenceUtils preferenceUtils = null;

    /**
     * These strings are the names stored on disk, including irregular ones such as
     * "feed__book_error_index" and "is_first_read.3". Renaming any of them makes values saved
     * under the old name unreachable.
     */
    public static final String APP_USER_IS_LOGIN = "app_user_is_login";
    public static final String APP_USER_ID = "app_user_id";
    //登录注册失败保留数据
    public static final String TEMP_USER_AVATAR = "temp_user_avatar";
    public static final String THIRD_PARTY_PLATFORM_NAME = "third_party_platform_name";
    public static final String THIRD_PARTY_USER_NAME = "third_party_user_name";

    public static final String VIP_EXPIRED_POPED_BOOKS = "vip_expired_poped_books";
    public static final String VIP_FAST_EXPIRED_POPED_BOOKS = "vip_fast_expired_poped_books";
    public static final String CONFIG_BATCH_ORDER_CHAPTER_DEFAULT = "batch_order_chapter_default";
    public static final String CONFIG_BATCH_DOWN_CHAPTER_DEFAULT = "batch_down_chapter_default";
    public static final String CONFIG_CHARGER_SWITCH = "charger_switch";
    public static final String CONFIG_FASTDFS_URL = "fastdfs_url";
    public static final String CONFIG_OSS_URL = "oss_url";
    public static final String CONFIG_SERVICE_URL = "service_url";
    public static final String CONFIG_PAGE_URL = "page_url";
    public static final String CONFIG_SHARE_BOOK_URL = "share_book_url";
    public static final String CONFIG_SHARE_AUTHOR_URL = "share_author_url";
    public static final String CONFIG_SHARE_ARTICLE_URL = "share_article_url";
    public static final String CONFIG_CONTACT_PHONE = "config.contact.phone";
    public static final String CONFIG_QQ_GROUP = "config.qq.group";
    public static final String CONFIG_QQ_GROUP_KEY = "config.qq.group.key";

    public static final String BOOK_VIP_TYPE = "book_vip_type_"; //书籍vip标签类型

    //用户是否关闭vip用户提示标识
    public static final String IS_OPEN_VIP_USER = "is_open_vip_user";

    //是否显示彩蛋
    public static final String NEW_ANCHOR_TAG = "new_anchor_tag";

    public static final String TIME_MILLIS_GAP = "time_millis_gap";
    public static final String PRODUCE_DEVICE_ID = "produce_device_id";

    //是否是充值用户
    public static final String IS_RECHARGE_USER = "is_recharge_user";

    public static final String LAST_SHELF_BOOK_UPDATE_TIME = "last_shelf_book_update_time";
    //首次登陆后记录，用于查询可能存在的云上书籍
    public static final String LAST_QUERY_CLOUD_BOOKS_TIME = "last_query_cloud_books_time";

    //运营位
    public static final String OPERATION_POSITION_DATA = "operation_position_data";
    public static final String OPERATION_POSITION_DIALOG = "operation_position_dialog";
    public static final String OPERATION_POSITION_LAST_TIME = "operation_position_last_time";

    //收听统计
    public static final String LISTEN_COUNT = "listen_count";
    public static final String CONFIG_TIME = "time";
    public static final String FIRST_LISTEN = "first_listen";

    //是否是第一次阅读
      public static final String IS_FIRST_READ = "is_first_read.3";

    public static final String FEED_BOOK_ERROR = "feed_book_error";
    public static final String FEED_BOOK_ERROR_INDEX = "feed__book_error_index";
    public static final String FEED_BOOK_ERROR_CONTACT = "feed_book_error_contact";

    public static final String LOGIN_OR_CHANGE_ACCOUNT = "LOGIN_OR_CHANGE_ACCOUNT";
    //搜索历史
    public static final String SEARCH_HISTORY_KEY = "search_history_key";
    //删除掉的专栏id
    public static final String DELETE_ACTIVITY_IDS = "delete_activity_ids";
    //是否需要清除书架（播报切换时）的历史
    public static final String CLEAR_HISTORY_RECORD = "clear_history_record";
    //最后用户id
    public static final String LAST_USER_ID = "last_user_id";
    // 是否在使用移动网络时提醒用户
    public static final String WARNING_WHEN_PLAY_USE_CELLULAR = "warning_when_play_use_cellular";



    //书城我的偏好
    public static final String KEY_FAVOR = "key_favor";
    //用户协议
    public static final String KEY_AGREEMENT = "key_agreement";
    //书架更新提示tag
    public static final String KEY_BOOK_UPDATE_NOTIFICATION = "key_book_update_notification";
    //赠送提示tag
    public static final String KEY_GIFT_EXPIRE_NOTIFICATION = "key_gift_expire_notification";
    //活动提示tag
    public static final String KEY_ACTIVITY_NOTIFICATION = "key_activity_notification";
    //签到
    public static final String KEY_ISSIGNIN = "is_signin";
    public static final String SIGNIN_TIME = "signin_time";
    public static final String SUCCESS_SIGNIN_INFO = "signin_success_text";
    private SharedPreferences sharedPreferences;

    /**
     * The settings file is opened here. clearUnusedPrefs runs from the constructor, so its cleanup
     * happens each time an instance is created.
     */
    private PreferenceUtils() {
        String filename = IflyHelper.getPackageName() + ".settings";
        sharedPreferences = IflyApplication.getApp().getSharedPreferences(filename, Context.MODE_PRIVATE);
        clearUnusedPrefs();
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static PreferenceUtils getInstance() {
        if (preferenceUtils == null) {
            preferenceUtils = new PreferenceUtils();
        }
        return preferenceUtils;
    }

    /**
     * apply() queues the disk write and returns at once, and a later getString on this instance
     * already sees the new value.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * put String 异步
     */
    public void putStringAsync(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as "", so an absent entry and a stored empty string look the same;
     * existsKey tells them apart.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * @param defaultValue 默认值
     */
    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }


    /**
     * 异步方式添加boolean值
     */
    public void putBooleanAsync(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    /**
     * 异步方式添加float值
     */
    public void putFloatAsync(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defaultValue){
        return sharedPreferences.getFloat(key,defaultValue);
    }

    /**
     * 判断 shared 是否存在这个 key
     */
    public boolean existsKey(String key) {
        return sharedPreferences.contains(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }


    /**
     * 异步方式添加int值
     */
    public void putIntAsync(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        // Falls back to -1000 when the key is absent, so without existsKey a stored -1000 cannot
        // be told apart from a missing key.
        return sharedPreferences.getInt(key, -1000);
    }

    public int getInt(String key, int defValue) {
        int value = defValue;
        // SharedPreferences.getInt throws ClassCastException when the key holds a non-int value;
        // that exception is swallowed here and defValue is returned.
        try {
            value = sharedPreferences.getInt(key, defValue);
        } catch (Exception e) {

        }
        return value;
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * 异步方式添加long值
     */
    public void putLongAsync(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        // Uses the same -1000 fallback as getInt(String).
        return sharedPreferences.getLong(key, -1000);
    }


    public long getLong(String key, long defValue) {
        // Unlike getInt(String, int), this does not catch the ClassCastException raised when the
        // key holds a value of another type.
        return sharedPreferences.getLong(key, defValue);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Deletes the "first_read" entry each time an instance is built; removing a key that is absent
     * has no effect.
     */
    private void clearUnusedPrefs() {
        remove("first_read");
    }

    /**
     * Removes only the "vip_bubble" entry; all other stored keys stay.
     */
    public void clear() {
        remove("vip_bubble");
    }

}
