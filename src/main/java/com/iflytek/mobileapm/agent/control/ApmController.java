/*
 * Central controller that serializes SDK commands onto the writer thread. Public methods check the
 * initialized flag, then post a Message to MessageHandler, whose handleMessage sends each code to
 * ModuleManager, Harvester or applyStrategy. Commands therefore run one at a time in posting
 * order. init builds the shared state: module manager, harvester, merged strategy bundle and
 * strategy listener list. MSG_DESTROY later tears it down through cleanup. A few calls, such as
 * setUploader and getHarvestResults, act directly on the caller's thread instead.
 */
package com.iflytek.mobileapm.agent.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.common.util.log.Logging;
import com.iflytek.mobileapm.agent.basemodule.AbsApmModule;
import com.iflytek.mobileapm.agent.basemodule.ApmModule;
import com.iflytek.mobileapm.agent.basemodule.HarvestResult;
import com.iflytek.mobileapm.agent.facade.ModuleManager;
import com.iflytek.mobileapm.agent.harvest.Harvester;
import com.iflytek.mobileapm.agent.harvest.IApmDataUpload;
import com.iflytek.mobileapm.agent.keys.DataKeys;
import com.iflytek.mobileapm.agent.pool.ObjectCachePool;
import com.iflytek.mobileapm.agent.strategy.StrategyListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Apm SDK总控制台，Harvest控制、模块操作、SDK状态更新都通过ApmController管理。
 */

public final class ApmController {

    /**
     * Returns the single instance held by InstanceHolder. It exists before init, so callers still
     * have to call init before any other method has an effect.
     */
    public static ApmController getInstance() {
        return InstanceHolder.instance;
    }

    private static final String LOG_TAG = "mobileapm_Controller";
    static final int MSG_REGISTER_MODULE = 1001;
    static final int MSG_UNREGISTER_MODULE = 1002;
    static final int MSG_START_MODULE = 1003;
    static final int MSG_STOP_MODULE = 1004;
    static final int MSG_UPDATE_STRATEGY = 1005;
    static final int MSG_HARVEST = 1006;
    static final int MSG_START_ALL = 1008;
    static final int MSG_STOP_ALL = 1009;
    
    static final int MSG_FLUSH = 1010;
    static final int MSG_CLEAR = 1011;
    static final int MSG_SET_DEBUG = 1014;
    static final int MSG_DESTROY = 1015;

    private static final String SEPARATOR = ",";

    /**
     * These are volatile because init and cleanup write them on the caller's thread while
     * MessageHandler reads them on the writer thread.
     */
    private volatile ModuleManager moduleManager;
    private volatile Harvester harvestManager;
    private volatile Bundle strategy;
    private volatile List<StrategyListener> modules;
    /**
     * Gate for every public call. Each call returns early, or returns null or 0, while this is
     * false, which is before init and after cleanup has run.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private volatile Context context;
    private volatile MessageHandler handler;

    private ApmController() {
    }

    /**
     * 初始化Apm SDK，使用前必须先Init
     *
     * @param context 上下文
     */
    public synchronized void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not null!");
        }
        // A second init is ignored while initialized. After cleanup the flag is false again, so
        // init can rebuild everything with a new context.
        if (checkInitialized()) {
            return;
        }
        this.context = context;
        // The handler binds to whatever writer looper ApmThreads holds at this moment, or to a
        // handler newly made by createHandler if none was set.
        this.handler = new MessageHandler(this);
        this.moduleManager = new ModuleManager();
        this.harvestManager = new Harvester();
        this.strategy = new Bundle();
        this.modules = new LinkedList<>();
        // Listener order matters in applyStrategy: the module manager receives each strategy
        // update before the harvester does.
        modules.add(moduleManager);
        modules.add(harvestManager);
        // The flag is set last, after every field is assigned. A thread that sees initialized as
        // true therefore never sees these fields still null.
        initialized.set(true);
    }

    /**
     * SDK使用扫尾时调用，释放资源
     */
    public void destroy() {
        // Teardown is asynchronous. MSG_DESTROY queues behind commands already posted, so those
        // run first, and isInitialized stays true until cleanup runs on the writer thread.
        if (checkInitialized()) {
            handler.sendEmptyMessage(ApmController.MSG_DESTROY);
        }
    }

    private synchronized void cleanup() {
        // Clearing the flag first makes public calls stop posting new work.
        // removeCallbacksAndMessages(null) then drops anything still pending on this handler, and
        // TaskQueue is emptied so a later dequeue finds nothing to deliver.
        initialized.set(false);
        moduleManager.unregisterAll();
        modules.clear();
        strategy.clear();
        harvestManager.resumeHarvest();
        handler.removeCallbacksAndMessages(null);

        TaskQueue.clear();
        // Nulling releases the Context and managers. Pending messages were removed first because
        // handleMessage dereferences these fields.
        handler = null;
        moduleManager = null;
        harvestManager = null;
        strategy = null;
        modules = null;
        context = null;
    }

    /**
     * 返回SDKinit时的Context
     *
     * @return context实例
     */
    public Context getContext() {
        return context;
    }

    /**
     * 注册一个检测模块
     * @param name   模块名称
     * @param module 模块实例
     */
    public void registerModule(String name, ApmModule module) {
        if(TextUtils.isEmpty(name)){
            Logging.d(LOG_TAG,"register module ,the module name is null");
            return;
        }
        if(module == null){
            Logging.d(LOG_TAG, "register module ,the IApmModule is null");
            return;
        }
        // Only AbsApmModule instances are accepted, because MessageHandler casts the module to
        // AbsApmModule before passing it to ModuleManager.
        if(!(module instanceof AbsApmModule)){
            Logging.d(LOG_TAG, "register module ,the module does not extend AbsApmModule");
            return;
        }
        if(!checkInitialized()) {
            return;
        }
        Message message = Message.obtain();
        message.what = MSG_REGISTER_MODULE;
        // Name and module travel as a two-element array. handleMessage reads index 0 as the name
        // and index 1 as the module, so this order must match.
        message.obj = new Object[]{name, module};
        handler.sendMessage(message);
    }

    /**
     * 取消注册
     *
     * @param name 模块名称
     */
    private void unregisterModule(String name) {
        if (TextUtils.isEmpty(name)) {
            Logging.d(LOG_TAG, "unregister module,the module name is empty");
        }
        if(!checkInitialized()) {
            return;
        }
        Message message = Message.obtain();
        message.what = MSG_UNREGISTER_MODULE;
        message.obj = name;
        handler.sendMessage(message);
    }

    private void startAllModules() {
        if(!checkInitialized()) {
            return;
        }
        handler.sendEmptyMessage(MSG_START_ALL);
    }

    /**
     * 启动一个已经注册过的模块
     * @param name 模块名称
     */
    public void startModule(String name) {
        if(TextUtils.isEmpty(name)){
            Logging.d(LOG_TAG, "start module,module name is empty.");
            return;
        }
        if(!checkInitialized()) {
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_START_MODULE;
        message.obj = name;
        handler.sendMessage(message);
    }

    /**
     * 停止所有模块
     */
    public void stopAllModules() {
        if (!checkInitialized()) {
            return;
        }
        handler.sendEmptyMessage(MSG_STOP_ALL);
    }

    /**
     * 停止模块
     * @param name 模块名称
     */
    public void stopModule(String name) {
        if (TextUtils.isEmpty(name)) {
            Logging.d(LOG_TAG, "stop module,module name is empty");
            return;
        }
        if (!checkInitialized()) {
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_STOP_MODULE;
        message.obj = name;
        handler.sendMessage(message);
    }

    /**
     * 更新策略，即启动关闭哪些模块，各个模块自定义的策略内容，都在此下发。
     * @param apmStrategy 策略
     */
    public void updateStrategy(Bundle apmStrategy) {
        if (apmStrategy == null) {
            Logging.d(LOG_TAG, "update strategy failure,apmStrategy is null");
            return;
        }

        if (!checkInitialized()) {
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_UPDATE_STRATEGY;
        message.obj = apmStrategy;
        handler.sendMessage(message);
    }

    public void harvest() {
        if (!checkInitialized()) {
            return;
        }
        // MSG_HARVEST leads to Harvester.startHarvest on the writer thread; nothing is returned to
        // the caller.
        handler.sendEmptyMessage(MSG_HARVEST);
    }

    public void flush() {
        if (!checkInitialized()) {
            return;
        }
        // Posts MSG_FLUSH, which MessageHandler maps to Harvester.stopHarvest.
        handler.sendEmptyMessage(MSG_FLUSH);
    }

    public void clearData() {
        if(!checkInitialized()) {
            return;
        }
        // Posts MSG_CLEAR, which MessageHandler maps to Harvester.resumeHarvest, the same call
        // cleanup makes.
        handler.sendEmptyMessage(MSG_CLEAR);
    }

    /**
     * 设置上传器
     *
     * @param dataUpload 上传器接口
     */
    public void setUploader(IApmDataUpload dataUpload) {
        if (!checkInitialized()) {
            return;
        }
        // Unlike most commands this is not posted: the uploader is handed to the harvester on the
        // caller's thread.
        harvestManager.setDataUploader(dataUpload);
    }

    /**
     * 设置DEBUG模式
     * @param isDebug 是否是DEBUG模式
     */
    public void setDebugMode(boolean isDebug) {
        if (!checkInitialized()) {
            return;
        }
        Message message = Message.obtain();
        // The boolean is autoboxed into obj and unboxed by the (boolean) cast in handleMessage,
        // which passes it to ModuleManager.setActive.
        message.obj = isDebug;
        message.what = MSG_SET_DEBUG;
        handler.sendMessage(message);
    }

    /**
     * 设置writer线程的Looper
     * @param looper 线程Looper
     */
    public void setWriterLooper(Looper looper) {
        if (!checkInitialized()) {
            return;
        }
        // This only works after init, so the controller's own MessageHandler keeps the looper it
        // bound to in init. Only later callers of ApmThreads.getWriterHandler, such as TaskQueue,
        // use the new looper.
        ApmThreads.setWriterLooper(looper);
    }

    public void setLoopLooper(Looper looper) {
        if (!checkInitialized()) {
            return;
        }
        ApmThreads.setLoopLooper(looper);
    }

    public void setExecutor(ExecutorService executor) {
        if (!checkInitialized()) {
            return;
        }
        ApmThreads.setExecutor(executor);
    }

    public List<HarvestResult> getHarvestResults() {
        if (!checkInitialized()) {
            return null;
        }

        // Runs synchronously on the caller's thread, not through the handler, and returns null
        // before init.
        return moduleManager.harvestData();
    }

    ApmModule getModule(String moduleName) {
        if (!checkInitialized()) {
            return null;
        }

        // TaskQueue.dequeue calls this to route each ApmData by name. A null result drops the
        // item, which is what happens for unknown names and before init.
        return moduleManager.getModule(moduleName);
    }

    void applyStrategy(Bundle apmStrategy) {
        if (apmStrategy == null) {
            Logging.d(LOG_TAG, "current apm strategy is null");
        }

        if (!checkInitialized()) {
            return;
        }

        // 合并策略
        strategy.putAll(apmStrategy);

        {
            // Incoming keys have just been merged into the retained strategy bundle, so values
            // persist across updates. The stop entry is a comma-separated name string; for example
            // "a,b" splits into two names passed to uninstallModules.
            String stopModuleName = strategy.getString(DataKeys.KEY_STOP_MODULES, null);
            if (!TextUtils.isEmpty(stopModuleName)) {
                String[] stopList = stopModuleName.split(SEPARATOR);
                if (stopList.length != 0) {
                    moduleManager.uninstallModules(stopList);
                }
                // Removing the key makes it one-shot: a later update that does not carry it again
                // uninstalls nothing.
                strategy.remove(DataKeys.KEY_STOP_MODULES);
            }
        }

        {
            // The start list is handled after the stop list, so a name in both is passed to
            // uninstallModules and then to installModules within the same update.
            String startModuleName = strategy.getString(DataKeys.KEY_START_MODULES, null);
            if (!TextUtils.isEmpty(startModuleName)) {
                String[] startList = startModuleName.split(SEPARATOR);
                if (startList.length != 0) {
                    moduleManager.installModules(startList);
                }
                strategy.remove(DataKeys.KEY_START_MODULES);
            }
        }

        if (modules != null && !modules.isEmpty()) {
            for (StrategyListener listener : modules) {
                try {
                    // Listeners receive the incoming bundle, not the merged one, so they still see
                    // the stop and start keys removed above. Each call is wrapped so that one
                    // listener's exception does not skip the rest.
                    listener.updateStrategy(apmStrategy);
                } catch (Exception e) {
                    if (Logging.isDebugLogging()) {
                        Logging.e(LOG_TAG, "update strategy error!", e);
                    }
                }
            }
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }


    public long getPendingCount() {
        if (!checkInitialized()) {
            return 0;
        }
        // Returns the harvester's getRemainingTime value, or 0 before init.
        return harvestManager.getRemainingTime();
    }

    private static void clearCaches() {
        ObjectCachePool.clear();
    }

    /**
     * Logs the state only when debug logging is on, then reads the flag again for the return
     * value.
     */
    private boolean checkInitialized() {
        if (Logging.isDebugLogging()) {
            if (!initialized.get()) {
                Logging.d(LOG_TAG,"Controller init status <not init>!");
            } else {
                Logging.d(LOG_TAG,"Controller init status <has init>!");
            }
        }
        return initialized.get();
    }

    /**
     * Holder idiom: the JVM runs class initialization once under its own locking, so getInstance
     * needs no synchronization.
     */
    static final class InstanceHolder {
        /**
         * The lint suppression is needed because the static instance keeps a Context after init.
         */
        @SuppressLint("StaticFieldLeak")
        static ApmController instance = new ApmController();

        private InstanceHolder() {
        }
    }

    private static final class MessageHandler extends Handler {

        /**
         * A weak reference, so the handler does not by itself keep the controller reachable;
         * handleMessage ignores messages once it has been cleared.
         */
        private WeakReference<ApmController> controllerRef;

        private MessageHandler(ApmController controller) {
            // All commands run on the writer looper, one at a time in posting order, which
            // serializes access to ModuleManager and Harvester.
            super(ApmThreads.getWriterHandler().getLooper());
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public final void handleMessage(Message msg) {
            ApmController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                case ApmController.MSG_REGISTER_MODULE: {
                    // Unpacks the two-element array built in registerModule: name first, module
                    // second.
                    Object[] objs = (Object[]) msg.obj;
                    controller.moduleManager.registerModule((String) objs[0], (AbsApmModule)objs[1]);
                    break;
                }
                case ApmController.MSG_UNREGISTER_MODULE: {
                    controller.moduleManager.unregisterModule((String) msg.obj);
                    break;
                }
                case ApmController.MSG_START_MODULE: {
                    controller.moduleManager.startModule((String) msg.obj);
                    break;
                }
                case ApmController.MSG_STOP_MODULE: {
                    controller.moduleManager.stopModule((String) msg.obj);
                    break;
                }
                case ApmController.MSG_START_ALL: {
                    controller.moduleManager.startAll();
                    break;
                }
                case ApmController.MSG_STOP_ALL: {
                    controller.moduleManager.stopAll();
                    break;
                }
                case ApmController.MSG_UPDATE_STRATEGY: {
                    controller.applyStrategy((Bundle) msg.obj);
                    break;
                }
                case ApmController.MSG_HARVEST: {
                    controller.harvestManager.startHarvest();
                    break;
                }
                case ApmController.MSG_FLUSH: {
                    controller.harvestManager.stopHarvest();
                    break;
                }
                case ApmController.MSG_CLEAR: {
                    controller.harvestManager.resumeHarvest();
                    break;
                }
                case ApmController.MSG_SET_DEBUG: {
                    controller.moduleManager.setActive((boolean) msg.obj);
                    break;
                }
                case ApmController.MSG_DESTROY: {
                    // Runs teardown on the writer thread, after every command posted before
                    // destroy.
                    controller.cleanup();
                    break;
                }

                default: {
                    if (Logging.isDebugLogging()) {
                        Logging.d(LOG_TAG, "can't support order " + msg.what);
                    }
                    break;
                }
            }
        }
    }
}
