/*
 * Compile-time settings for the app: a version code, app and push identifiers, base addresses of
 * the services, display and feature flags, and module keys held as strings.
 */
package com.iflytek.lab;

public class AppConfigs {
    /**
     * A static final primitive or string like this one is inlined into every class that reads it,
     * so changing a value means rebuilding those classes too.
     */
    public static final int VERSION_CODE = 3080000;

    public static final String APPID = "43";
    public static final String DRIP_APP_ID = "YOUR_DRIP_APP_ID";
    public static final String DRIP_PUSH_APP_SECRET = "YOUR_DRIP_PUSH_APP_SECRET";

    /**
     * Each base address ends with a slash, so a relative path joined by plain concatenation must
     * not start with one.
     */
    public static final String DEFAULT_SERVICE_DOMAIN = "http://api.reader.example/";
    public static final String DEFAULT_DEV_SERVICE_DOMAIN = "http://203.0.113.10:5091/";
    public static final String DEFAULT_TEST_SERVICE_DOMAIN = "http://test.gateway.example/gateway/";
    public static final String DEFAULT_OSS_DOMAIN = "http://cdn.reader.example/";
    public static final String DEFAULT_FASTDFSURL_DOMAIN = "http://file.reader.example/";
    public static final String DEFAULT_PAGE_DOMAIN = "https://wap.reader.example/";
    public static final boolean IMMERSIVE_STATUS_BAR = true;
    public static final boolean STATUS_BAR_LIGHT_TEXT = false;

    /**
     * These switches are compile-time constants, so a branch that tests one is fixed when its
     * caller is compiled.
     */
    public static final boolean IS_DEBUG = false;
    public static final boolean HIDE_VIP = false;
    public static final boolean HIDE_AUDIO_ICON = true;
    public static final boolean HIDE_AUDIO_DOWNLOAD = true;
    public static final boolean HIDE_BOOK_RECORD = true;


    /**
     * These are fully qualified class names kept as plain strings, so the compiler does not catch
     * a rename or move of those classes and the keys go stale.
     */
    public static final String COMMON_MODULE_KEY = "com.alnedex.hmreader.app.biz.common.impl.CommonModuleImpl";
    public static final String USER_MODULE_KEY = "com.alnedex.hmreader.app.biz.user.impl.UserModuleImpl";
    public static final String MESSAGE_MODULE_KEY = "com.alnedex.hmreader.app.biz.message.impl.MessageModuleImpl";
    public static final String SHARE_MODULE_KEY = "com.alnedex.hmreader.app.biz.share.impl.ShareModuleImpl";
    public static final String KEEP_VOICE_MODULE_KEY = "com.alnedex.hmreader.app.biz.keepvoice.impl.KeepVoiceModuleImpl";
    public static final String OPP_MODULE_KEY = "com.alnedex.hmreader.app.biz.oppact.impl.OppModuleImpl";
}
