/*
 * Reads boolean feature flags from the config.properties asset, which is loaded into a lazily
 * created singleton the first time any flag is queried. If the load fails, the error goes to
 * ExceptionHandler and the Properties stay empty, so every flag then reads false.
 * isModuleSupported does not use the file; it asks the share module instead.
 */
package com.alnedex.hmreader.app.biz.config;

import android.app.Application;
import android.content.res.AssetManager;

import com.iflytek.lab.framework.BaseApplication;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    private Properties properties = new Properties();
    private static AppConfig instance;

    /**
     * Creates the instance on first use, so the asset is read only when the first flag is asked
     * for.
     */
    private static AppConfig getInstance(){
        if(instance == null){
            instance = new AppConfig();
        }
        return instance;
    }

    private AppConfig() {
        try {
            Application application = BaseApplication.getApplication();
            AssetManager assetManager = application.getAssets();
            InputStream inputStream = assetManager.open("config.properties");
            properties.load(inputStream);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    private static boolean getBooleanProperty(String key){
        // A missing key gives null, and Boolean.valueOf(null) is false; only "true", in any letter
        // case, gives true. For example, "yes" reads as false.
        return Boolean.valueOf(getInstance().properties.getProperty(key));
    }

    public static boolean isModuleSupported(){
        return ModuleRegistry.getShareModule().supportModule();
    }

    /**
     * 是否为付费版本
     */
    public static boolean isChargeVersion(){
        return getBooleanProperty("is_build_as_charge_version");
    }

    public static boolean isDifferentialDetailEnabled(){
        return getBooleanProperty("differential_detail_activity");
    }

    /**
     * 是否为绑定账号模式
     */
    public static boolean isAccountBindMode() {
        return getBooleanProperty("account_bind_mode");
    }
}
