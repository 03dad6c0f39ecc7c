/*
 * Static entry point of the SDK: initialize copies the application context, app id and secret into
 * AppConfig and sets up IflyEnviroment, and must run before any request that reads AppConfig,
 * since FileUploadRequest dereferences the stored context. The manager and trainer are created on
 * first request and then shared, and the two debug switches forward to the logging utility and
 * ServerConfig.
 */
package com.iflytek.voiceplatform;

import android.content.Context;

import com.iflytek.voiceplatform.base.config.ServerConfig;
import com.iflytek.voiceplatform.interfaces.IVoiceManager;
import com.iflytek.voiceplatform.interfaces.IVoiceTrainer;
import com.iflytek.voiceplatform.impl.VoiceManagerImpl;
import com.iflytek.voiceplatform.train.VoiceTrainerImpl;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.IflyEnviroment;

public class VoicePlatform {

    private static IVoiceTrainer voiceTrainer;

    private static IVoiceManager voiceManager;

    private VoicePlatform() {
        throw new RuntimeException("SHOULD not initialize");
    }

    /**
     * Double-checked lock: the outer null test skips locking once the instance exists, and the
     * inner one stops two threads that both saw null from building two instances.
     */
    public static IVoiceManager getVoiceManager() {
        if (voiceManager == null) {
            synchronized (VoicePlatform.class) {
                if (voiceManager == null) {
                    voiceManager = new VoiceManagerImpl();
                }
            }
        }
        return voiceManager;
    }

    public static IVoiceTrainer getVoiceTrainer() {
        if (voiceTrainer == null) {
            synchronized (VoicePlatform.class) {
                if (voiceTrainer == null) {
                    voiceTrainer = new VoiceTrainerImpl();
                }
            }
        }
        return voiceTrainer;
    }

    public static void initialize(Context context, String appId, String secret) {
        AppConfig.setContext(context.getApplicationContext());
        AppConfig.setAppId(appId);
        AppConfig.setSecretKey(secret);
        IflyEnviroment.initEnviroment(context);
    }

    public static void setDebugLogging(boolean isDebugLogging) {
        Logging.setDebugLogging(isDebugLogging);
        Logging.setPreTag("VPSDK_");
    }

    public static void setDebugMode(boolean isTestMode) {
        ServerConfig.setTestMode(isTestMode);
    }
}
