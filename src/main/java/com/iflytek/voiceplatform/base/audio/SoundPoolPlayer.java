/*
 * Wraps SoundPool so that a fixed list of resource ids can be played by id, in two steps: an
 * asynchronous load, then play. init stores the allowed ids, creates both id maps and builds a
 * pool sized to the list. playResource stops any earlier play of that resource, stores the loop
 * value and starts a load. SoundPoolLoadListener then plays the loaded sample and fills playIds.
 * The public methods and that callback share lock, streamIds, playIds and priority.
 */
package com.iflytek.voiceplatform.base.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 对 android sdk 中 SoundPool 的一个简单封装。
 * <p/>
 * 当前实现仅包含了最基本的初始化以及播放功能。
 * </p>
 * 使用范例 : 先调用 init(RESOURCEIDS,STREAM_TYPE)，再调用 playResource(RESOURCEID,LOOP)
 */
public final class SoundPoolPlayer {

    // 日志TAG
    private static final String TAG = "IflySoundPool";

    /**
     * 应用程序上下文
     */
    private Context context;

    /**
     * soundPool
     */
    private SoundPool soundPool;

    /**
     * Guards streamIds, playIds and priority, which SoundPoolLoadListener also reads and writes
     * from the load callback.
     */
    Object lock = new Object();

    /**
     * A single value for the whole pool, used by the load callback as SoundPool's loop count: 0
     * plays once and -1 loops forever. stopResource and release reset it to 0.
     */
    int priority;

    /**
     * soundPool 状态回调接口
     */
    AudioFocusCallback listener;

    /**
     * 可播放的资源id列表
     */
    private int[] resourceIds;

    /**
     * 资源id到已加载sample id的映射
     */
    SparseIntArray streamIds;

    /**
     * 资源id到play返回的stream id的映射
     */
    SparseIntArray playIds;

    SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPoolLoadListener(
            this);

    /**
     * 构造方法传入soundPool中音频状态改变的回调接口
     *
     * @param context  应用程序上下文
     * @param listener 音频状态改变回调接口
     */
    public SoundPoolPlayer(Context context, AudioFocusCallback listener) {
        this.context = context.getApplicationContext();

        this.listener = listener;
    }

    /**
     * 初始化soundPool
     *
     * @param streamType android.media.AudioManager#STREAM_ALARM
     *                   android.media.AudioManager#STREAM_DTMF android.media.AudioManager#STREAM_MUSIC
     *                   android.media.AudioManager#STREAM_NOTIFICATION android.media.AudioManager#STREAM_RING
     *                   android.media.AudioManager#STREAM_SYSTEM android.media.AudioManager#STREAM_VOICE_CALL
     */
    private void initSoundPool(int streamType) {
        // A repeated init releases the previous pool before building the new one.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Any exception here is only logged and leaves soundPool null, so later playResource calls
        // report the not-initialised code to the listener.
        try {
            int version = Build.VERSION.SDK_INT;
            if (version < Build.VERSION_CODES.LOLLIPOP) {
                createLegacySoundPool(streamType);
            } else {
                createSoundPoolWithAttributes(streamType);
            }
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
    }

    /**
     * 在当前流类型上新建一个SoundPool对象
     *
     * @param streamType 流类型
     */
    @SuppressWarnings("deprecation")
    private void createLegacySoundPool(int streamType) {
        // Max streams equals the number of allowed resources, so three ids allow three sounds at
        // once. The last argument is the sample-rate converter quality.
        soundPool = new SoundPool(resourceIds.length, streamType, 0);
    }

    /**
     * 判断当前resourceIds中是否包含想添加的资源
     *
     * @param resourcesId
     */
    private boolean containsResource(int resourcesId) {
        if (resourceIds == null || resourceIds.length == 0) {
            return false;
        }

        for (int temp : resourceIds) {
            if (temp == resourcesId) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createSoundPoolWithAttributes(int streamType) {
        // From Lollipop on, the legacy stream type travels inside AudioAttributes instead of being
        // passed directly.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setLegacyStreamType(streamType).build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(resourceIds.length).setAudioAttributes(attributes)
                .build();
    }

    /**
     * 释放soundPool资源
     */
    public void release() {
        if (soundPool == null) {
            Logging.d(TAG, "release but sound pool is null");
            return;
        }
        synchronized (lock) {
            streamIds.clear();
            priority = 0;
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * 停止并卸载指定的播放资源
     *
     * @param resourceId 资源ID
     */
    public void stopResource(int resourceId) {
        if (soundPool == null) {
            Logging.d(TAG, "stopPlayResource but sound pool is null");
            return;
        }
        synchronized (lock) {
            // SparseIntArray.get returns 0 for a missing key, so a resource that was never loaded
            // skips the whole block.
            int streamId = streamIds.get(resourceId);
            if (streamId != 0) {
                // The stream is stopped before its sample is unloaded. If the load never
                // completed, playIds has no entry and 0 is passed.
                soundPool.stop(playIds.get(resourceId));
                playIds.delete(resourceId);
                soundPool.unload(streamId);
                priority = 0;
                streamIds.delete(resourceId);
            }
        }
    }

    /**
     * 加载并播放一个资源，如果该资源之前已加载则先停止它
     *
     * @param priority   播放时的循环次数
     * @param resourceId 资源ID
     */
    public void playResource(int resourceId, int priority) {
        if (soundPool == null) {
            Logging.i(TAG, "playResource but not inited");
            if (listener != null) {
                // 未初始化
                listener.onFocusChangedWithArg(resourceId, 32771);
            }
            return;
        } else if (!containsResource(resourceId)) {
            Logging.i(TAG, "playResource but not contains resid");
            if (listener != null) {
                // 资源不可用
                listener.onFocusChangedWithArg(resourceId, 32773);
            }
            return;
        }

        synchronized (lock) {
            // 先停止该资源之前的播放
            stopResource(resourceId);
            this.priority = priority;
            // Playback starts later, in the load callback. For example, load returns sample 4,
            // streamIds maps the resource to 4, and the callback for sample 4 plays it.
            soundPool.setOnLoadCompleteListener(loadCompleteListener);
            // 记录资源对应的sample id，加载完成后开始播放
            streamIds.put(resourceId,
                    soundPool.load(context, resourceId, 0));
        }
    }

    /**
     * 初始化声音池 resourceIds 是要播放的资源的id列表 streamType 是流的类型
     *
     * @param resourceIds
     * @param streamType  android.media.AudioManager#STREAM_ALARM
     *                    android.media.AudioManager#STREAM_DTMF
     *                    android.media.AudioManager#STREAM_MUSIC
     *                    android.media.AudioManager#STREAM_NOTIFICATION
     *                    android.media.AudioManager#STREAM_RING
     *                    android.media.AudioManager#STREAM_SYSTEM
     *                    android.media.AudioManager#STREAM_VOICE_CALL
     */
    public void init(int[] resourceIds, int streamType) {
        // On a first call, a null list leaves the maps and the pool unset, so playResource reports
        // not-initialised.
        if (resourceIds == null) {
            Logging.d(TAG, "resource is null");
            return;
        }

        this.resourceIds = resourceIds;
        streamIds = new SparseIntArray();
        playIds = new SparseIntArray();
        initSoundPool(streamType);
    }
}
