/*
 * Runs a bound Android service that exposes its LogHandler to other processes through the
 * IProcessSyncInterface binder and keeps a RemoteCallbackList of config-change callbacks. Each
 * callback is registered with a mutable set of flags as its cookie; the named register and
 * unregister calls edit that set, and onStart sends each callback only the configuration for its
 * flags. Changes to the callback list happen under the static LOCK, and each walk of it is
 * bracketed by beginBroadcast and finishBroadcast. The handler is built in onCreate with the
 * service itself as its IStatsStartListener.
 */
package com.iflytek.statssdk.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.iflytek.common.util.log.Logging;
import com.iflytek.statssdk.config.LogConfigurationController;
import com.iflytek.statssdk.interfaces.IStatsStartListener;
import com.iflytek.statssdk.log.SdkLog;
import com.iflytek.statssdk.sync.IConfigChangeCallback;
import com.iflytek.statssdk.sync.IProcessSyncInterface;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 日志服务，将消息转发给LogHandler，并管理跨进程的参数变更回调
 */
public class LogService extends Service implements IStatsStartListener{

    /** 同步锁 */
    private static byte[] LOCK = new byte[0];

    /** 消息转发对象 */
    private LogHandler handler;

    /** 接口实现对象 */
    private LogServiceBinder binder;

    /** 参数变更回调集合 */
    private RemoteCallbackList<IConfigChangeCallback> callbacks;

    /**
     * 服务创建方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (handler == null) {
            // The service passes itself as the IStatsStartListener argument, linking the handler
            // to onStart below.
            handler = new LogHandler(this.getApplicationContext(), this);
        }
        binder = new LogServiceBinder();
    }

    /**
     * 将各回调关注的参数通知给对应的回调
     */
    @Override
    public final void onStart() {
        // The null check happens outside LOCK; callbacks is null before any registration and again
        // after the last unregister.
        if (callbacks != null) {
            synchronized (LOCK) {
                // beginBroadcast snapshots the list and must be matched by finishBroadcast before
                // another broadcast can start, which is why each walk here pairs them under LOCK.
                int size = callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    IConfigChangeCallback callback = callbacks.getBroadcastItem(i);
                    if (callback != null) {
                        // The cookie is the flag set given at registration and later edited in
                        // place by the named register calls.
                        Set<String> flags = (Set<String>) callbacks.getBroadcastCookie(i);
                        Map map = LogConfigurationController.getConfigMapByFlags(flags);
                        // 通知给指定业务回调
                        if (map != null) {
                            try {
                                // Empty maps are not sent, and exceptions from a client, such as a
                                // dead process, are swallowed so the remaining callbacks are still
                                // notified.
                                if (!map.isEmpty()) {
                                    callback.onConfigChanged(map);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * 服务绑定方法
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance created in onCreate.
        return binder;
    }

    /**
     * 接口实现类
     */
    private final class LogServiceBinder extends IProcessSyncInterface.ProcessSyncStub {

        /**
         * 发送Handler消息
         */
        @Override
        final public void sendMessage(Message msg) {
            // Messages from other processes go straight into this process's LogHandler queue.
            handler.sendMessage(msg);
        }

        /**
         * 获取Uid
         */
        @Override
        final public String getUid() {
            return UidManager.getInstance().getUid();
        }

        /**
         * 设定实时日志队列是否启用
         * @param enabled 是否启用
         */
        @Override
        final public void setActiveLogRealTime(boolean enabled) {
            handler.setActiveLogRealTime(enabled);
        }

        /**
         * 是否正在启用
         */
        @Override
        final public boolean isInitialized() {
            return handler.isInitialized();
        }

        /**
         * 注册参数变更回调
         */
        @Override
        final public void registerCallback(IConfigChangeCallback callback) {
            synchronized (LOCK) {
                if (callbacks == null) {
                    callbacks = new RemoteCallbackList<IConfigChangeCallback>();
                }
                // A fresh empty HashSet is the cookie; its identity matters because
                // registerNamedCallback adds flags to this same set in place.
                callbacks.register(callback, new HashSet());

                if (Logging.isDebugLogging()) {
                    // Counting uses a begin and finish broadcast pair, done only when debug
                    // logging is on.
                    int size = callbacks.beginBroadcast();
                    callbacks.finishBroadcast();
                    if (Logging.isDebugLogging()) {
                        SdkLog.debug("CACHE",
                                "registerConfigChangeCallback: service listener size: " + size);
                    }
                }
            }
        }

        /**
         * 取消注册参数变更回调
         */
        @Override
        final public void unregisterCallback(IConfigChangeCallback callback) {
            if (callbacks != null) {
                synchronized (LOCK) {
                    callbacks.unregister(callback);
                    int size = callbacks.beginBroadcast();
                    callbacks.finishBroadcast();
                    // Dropping the emptied list to null makes onStart skip broadcasting and lets
                    // the next registerCallback create a new list.
                    if (size == 0) {
                        callbacks = null;
                    }
                    if (Logging.isDebugLogging()) {
                        SdkLog.debug("CACHE",
                                "unregisterConfigChangeCallback: service  listener size: " + size);
                    }
                }
            }

        }

        /**
         * 注册某个flag参数变更回调，同registerCallback，只有该flag下的参数发生变更时，才会回调
         * @param callback 回调接口
         * @param flag 关注的业务字段
         */
        @Override
        final public void registerNamedCallback(IConfigChangeCallback callback, String flag) throws RemoteException {
            synchronized (LOCK) {
                int size = callbacks.beginBroadcast();
                try {
                for (int i = 0; i < size; i++) {
                    IConfigChangeCallback cb = callbacks.getBroadcastItem(i);
                    // Clients are matched by binder, since the callback object received in each
                    // call may be a different proxy for the same remote object.
                    if (cb.asBinder() == callback.asBinder()) {
                        Set<String> flags = (Set<String>) callbacks.getBroadcastCookie(i);
                        // Adding to the cookie set changes the stored registration directly, so
                        // later onStart broadcasts include this flag.
                        flags.add(flag);
                        if (Logging.isDebugLogging()) {
                            SdkLog.debug("CACHE", "addCallbackFocusFlag: flag list : " + flags);
                        }

                        // 立即查询回调
                        Set<String> flagSet = new HashSet<String>();
                        flagSet.add(flag);
                        Map map = LogConfigurationController.getConfigMapByFlags(flagSet);
                        if (map != null && !map.isEmpty()) {
                            callback.onConfigChanged(map);
                        }
                        // A callback that was never registered matches nothing, and its flag is
                        // then silently dropped.
                        break;
                    }
                }
                } finally {
                    // finally guarantees finishBroadcast even when onConfigChanged throws a
                    // RemoteException, which this method passes on to the caller; otherwise later
                    // broadcasts would fail.
                    callbacks.finishBroadcast();
                }
            }
        }

        /**
         * 取消注册某个flag参数变更回调
         * @param callback 回调接口
         * @param flag 关注的业务字段
         */
        @Override
        final public void unregisterNamedCallback(IConfigChangeCallback callback, String flag) {
            synchronized (LOCK) {
                int size = callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    IConfigChangeCallback cb = callbacks.getBroadcastItem(i);
                    if (cb.asBinder() == callback.asBinder()) {
                        Set<String> flags = (Set<String>) callbacks.getBroadcastCookie(i);
                        // The callback stays registered after losing the flag; only that named
                        // focus is removed.
                        if (flags != null && flags.contains(flag)) {
                            flags.remove(flag);
                            if (Logging.isDebugLogging()) {
                                SdkLog.debug("CACHE", "removeCallbackFocusFlag: flag list : " + flags);
                            }
                        }
                        break;
                    }
                }
                callbacks.finishBroadcast();
            }
        }

        /**
         * 根据flag查询响应的参数
         */
        @Override
        final public List<Map> queryItems(String flag) {
            // Unlike the callback methods, this lookup reads configuration directly and takes no
            // lock.
            List<Map> list = LogConfigurationController.getConfigListByFlag(flag);
            return list;
        }
    }

}
