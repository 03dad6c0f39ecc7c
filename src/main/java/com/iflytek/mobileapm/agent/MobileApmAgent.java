/*
 * Static entry point of the APM SDK that forwards each call to ApmFacade, after checking its
 * arguments where needed. init initializes the AndroidAgentImpl singleton with the application
 * context and the requested module names, then installs that singleton as the facade's controller.
 * The other calls start or stop modules by tag, set the uploader, strategy, executor and the two
 * loopers, or stop everything through release.
 */
package com.iflytek.mobileapm.agent;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.mobileapm.agent.facade.ApmFacade;
import com.iflytek.mobileapm.agent.impl.AndroidAgentImpl;
import com.iflytek.mobileapm.agent.harvest.IApmDataUpload;
import com.iflytek.mobileapm.agent.keys.ApmAgentApi;

import java.util.concurrent.ExecutorService;

/**
 * 移动测试基础平台 Android 客户端sdk
 *
 */
public class MobileApmAgent implements ApmAgentApi {

    /**
     * 移动统计分析sdk初始化接口
     *
     * @param context 上下文接口，不能为空
     * @param modules 需要初始化的模块名称，不能为空
     */
    public static void init(Context context, String... modules) {
        if (context == null) {
            throw new IllegalArgumentException("the context can't be null!");
        }
        if (modules == null || modules.length == 0) {
            throw new IllegalArgumentException("you register modules is empty!");
        }
        // The application context is passed instead of the caller's, so an Activity context is not
        // handed to the agent.
        AndroidAgentImpl.getInstance().initialize(context.getApplicationContext(), modules);
        // Installed after initialize, so the facade receives a controller that is already
        // initialized.
        ApmFacade.setController(AndroidAgentImpl.getInstance());
    }

    /**
     * 策略更新时，更新策略
     * @param bundle
     */
    public static void updateStrategy(Bundle bundle) {
        ApmFacade.updateStrategy(bundle);
    }

    /**
     * 移动统计分析sdk设置数据上传方式
     *
     * @param uploader IApmDataUpload 的实现类对象
     */
    public static void setUploadImpl(IApmDataUpload uploader) {
        ApmFacade.setDataUploader(uploader);
    }

    /**
     * 关闭移动统计分析
     */
    public static void release() {
        ApmFacade.stopAll();
    }

    /**
     * 开启指定apm数据模块
     *
     * @param moduletags
     */
    public static void startApmModule(String... moduletags) {
        // Null or empty input is ignored silently here, unlike init, which throws.
        if (moduletags != null && moduletags.length != 0) {
            for (String moduletag : moduletags) {
                ApmFacade.startModule(moduletag);
            }
        }
    }

    /**
     * 暂停指定apm数据模块
     *
     * @param moduletags
     */
    public static void stopApmModule(String... moduletags) {
        if (moduletags != null && moduletags.length != 0) {
            for (String moduletag : moduletags) {
                // A module is stopped by unregistering it with the facade.
                ApmFacade.unregisterModule(moduletag);
            }
        }
    }

    /**
     * 强制所有模块上传
     */
    public static void forceUpload() {
        ApmFacade.startAll();
    }

    /**
     * 设置 apm 的 timing Looper，不能为主线程 Looper
     * @param looper Looper对象
     */
    public static void setApmTimingLooper(Looper looper) {
        checkLooper("timing", looper);
        // The timing looper goes to the facade as its main looper, and the running looper goes to
        // it as its worker looper.
        ApmFacade.setMainLooper(looper);
    }

    /**
     * 设置 apm 的 running Looper，不能为主线程 Looper
     * @param looper Looper对象
     */
    public static void setApmRunningLooper(Looper looper) {
        checkLooper("running", looper);
        ApmFacade.setWorkerLooper(looper);
    }

    /**
     * Null is rejected with NullPointerException before the facade sees it.
     */
    public static void setExecutorService(ExecutorService executor) {
        if (executor == null) {
            throw new NullPointerException("executor service can't be null");
        }
        ApmFacade.setExecutor(executor);
    }

    /**
     * Shared by both looper setters, and flag only names the looper in the message. A null looper
     * gives NullPointerException, and the main thread's looper gives IllegalArgumentException.
     */
    private static void checkLooper(String flag, Looper looper) {
        if (looper == null) {
            throw new NullPointerException(flag + " looper can't be null");
        }
        if (looper == Looper.getMainLooper()) {
            throw new IllegalArgumentException(flag + " running looper isn't main looper");
        }
    }
}
