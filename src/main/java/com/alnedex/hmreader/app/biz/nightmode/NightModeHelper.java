/*
 * Switches the app between a night skin and the default skin through SkinManager and tells
 * interested parties when a switch ends. It is a lazily created singleton; loadNightSkin and
 * restoreDefaultSkin start a load only when the volatile skinLoading flag shows none running, and
 * SkinLoadListener clears that flag on success or failure. On either outcome the listener posts a
 * notification of the registered SkinChangeListeners (onSkinLoaded or onSkinLoadFailed) to the UI
 * handler and posts a NightModeEvent on the SKIN event bus. The night skin comes from a packaged
 * file whose path getSkinPath resolves.
 */
package com.alnedex.hmreader.app.biz.nightmode;

import android.content.Context;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.skin.ILoadSkinListener;
import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.skin.base.observable.INotifyUpdate;
import com.iflytek.lab.skin.base.observable.IObservable;
import com.iflytek.lab.skin.base.observable.Observable;
import com.iflytek.lab.util.Logging;
import com.iflytek.ys.core.thread.TaskRunner;
import com.alnedex.hmreader.app.biz.nightmode.a.NightModeEvent;

import java.io.File;

public final class NightModeHelper implements IObservable{

    /**
     * Callbacks arrive from a Runnable posted to TaskRunner's UI handler, not on the thread that
     * reported the load result.
     */
    public interface SkinChangeListener {
        void onSkinLoaded();
        void onSkinLoadFailed();
    }

    //皮肤换肤观察者列表
    private Observable<SkinChangeListener> observers = new Observable<SkinChangeListener>();
    /**
     * The IObservable entry points cast to SkinChangeListener, so passing any other type throws
     * ClassCastException.
     */
    @Override
    public void addObserver(Object obj) {
        registerListener((SkinChangeListener) obj);
    }

    @Override
    public void removeObserver(Object obj) {
        unregisterListener((SkinChangeListener) obj);
    }

    private class SkinLoadListener implements ILoadSkinListener {

        @Override
        public void onLoadStart(String name) {

        }

        @Override
        public void onLoadSuccess(String name) {
            // Cleared first so a new load may start as soon as this one ends, even before
            // listeners are told.
            skinLoading = false;
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyUpdate(new INotifyUpdate(){
                        @Override
                        public boolean notifyEvent(Object obj, String eventID, Object[] eventParams) {
                            return notifySuccess((SkinChangeListener)obj, eventID, eventParams);
                        }

                        public boolean notifySuccess(SkinChangeListener listener, String eventID, Object...params) {
                            if(listener != null){
                                listener.onSkinLoaded();
                            }
                            return false;
                        }
                    }, "onSuccess");
                }
            });

            //发送夜间模式更新消息
            EventBusManager.getEventBus(EventType.SKIN).post(new NightModeEvent());
        }

        @Override
        public void onLoadFail(String name) {
            // Failure releases the flag and posts the same NightModeEvent as success, so bus
            // subscribers hear of both outcomes; only the listener callback differs.
            skinLoading = false;
            TaskRunner.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyUpdate(new INotifyUpdate(){
                        @Override
                        public boolean notifyEvent(Object obj, String eventID, Object[] eventParams) {
                            return notifyFailure((SkinChangeListener)obj, eventID, eventParams);
                        }

                        public boolean notifyFailure(SkinChangeListener listener, String eventID, Object... params) {
                            if(listener != null){
                                listener.onSkinLoadFailed();
                            }
                            return false;
                        }
                    }, "onError");
                }
            });

            //发送夜间模式更新消息
            EventBusManager.getEventBus(EventType.SKIN).post(new NightModeEvent());
        }
    }

    private static volatile NightModeHelper instance;

    /**
     * Guards against overlapping loads; a request made while one is running is dropped, not
     * queued.
     */
    private volatile boolean skinLoading;

    private NightModeHelper() {

    }

    /**
     * Double-checked locking; instance is volatile so other threads see a fully built object.
     */
    public static NightModeHelper getInstance() {
        if (instance == null) {
            synchronized (NightModeHelper.class) {
                if (instance == null) {
                    instance = new NightModeHelper();
                }
            }
        }

        return instance;
    }

    public void loadNightSkin() {
        if (!skinLoading) {
            skinLoading = true;
            String skinPath = getSkinPath();
            Logging.d("NightModeHelper","skinPath = " + skinPath);
            SkinManager.getInstance().loadAPKSkin(skinPath, new SkinLoadListener());
        }
    }

    public void restoreDefaultSkin() {
        if (!skinLoading) {
            skinLoading = true;
            // Uses the same listener class, so restoring also ends in onSkinLoaded or
            // onSkinLoadFailed plus a NightModeEvent.
            SkinManager.getInstance().restoreDefault(null, new SkinLoadListener());
        }
    }

    /**
     * Prefers libskinres.so in the app's native library directory; if absent, it uses lib/ under
     * the parent of the files directory, so a files dir of /data/data/pkg/files gives
     * /data/data/pkg/lib/libskinres.so, and if getFilesDir returns null it builds that same form
     * from the package name.
     */
    private String getSkinPath(){
        final String SKIN_NAME = "libskinres.so";
        String skinPath;
        Context context = IflyApplication.getApp();
        String sourcePath = context.getApplicationInfo().nativeLibraryDir;
        File skinFile = new File(sourcePath, SKIN_NAME);
        if(skinFile.exists()){
            Logging.d("NightModeHelper","use nativeLibraryDir");
            skinPath = skinFile.getAbsolutePath();
        } else {
            Logging.d("NightModeHelper","use backup dir");
            File filePath = context.getFilesDir();
            if(null != filePath){
                File parentFile = new File(filePath.getParent(), "lib/" + SKIN_NAME);
                skinPath = parentFile.getAbsolutePath();
            } else {
                skinPath = new File("/data/data/"+context.getPackageName()+"/lib/" + SKIN_NAME).getAbsolutePath();
            }
        }
        return skinPath;
    }

    public void registerListener(SkinChangeListener observer){
        observers.addObserver(observer);
    }

    public void unregisterListener(SkinChangeListener observer){
        observers.removeObserver(observer);
    }

    @Override
    public void notifyUpdate(INotifyUpdate update, String eventID, Object... params){
        observers.notifyUpdate(update, eventID, params);
    }
}
