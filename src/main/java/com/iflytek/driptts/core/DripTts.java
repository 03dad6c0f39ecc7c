package com.iflytek.driptts.core;

import android.content.Context;

import com.iflytek.ys.core.util.common.ReLinker;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.UnsupportedEncodingException;

/**
 * Static bridge to the native "driptts" engine; one callback and one load flag are shared by every
 * caller.
 */
public class DripTts {
    private static final String TAG = "DripTts";

    /**
     * The single receiver for native audio and log callbacks; while it is null, both are dropped.
     */
    private static InnerCallback mCallback;

    private static boolean mLoaded = false;

	private static void loadLibrary(Context context) {
		if (!mLoaded) {
			// 加载动态库
			try {
				ReLinker.loadLibrary(context, "driptts");
			} catch (Exception e) {
				// One retry; if it throws too, the exception reaches the caller and the flag stays
				// false, so the next call loads again.
				ReLinker.loadLibrary(context, "driptts");
			}
			mLoaded = true;
		}
	}

	/**
	 * Init Engine
	 * @param context Context
	 * @param url Url
	 * @param initParam Init param
	 * @return engine state
	 */
	public static final String initEngine(Context context,
			String url, String initParam) {

		loadLibrary(context);
		// Empty string means "not run" here; a native result is returned only after the library is
		// loaded and the input is checked.
		if (!mLoaded) {
			return "";
		}

		// Platform setup runs before initParam is checked, so it happens even when init is
		// skipped.
		PlatformComm.init(context);

		if (StringUtils.isEmpty(initParam)) {
			Logging.d(TAG, "init engine appinfo is empty");
			return "";
		}
		Logging.d(TAG, "initEngine()| url = " + url + " initParam= " + initParam);
        return init(url, initParam, context.getFilesDir().getAbsolutePath());
	}

	/**
	 * Synthesize tts
	 * @param context Context
	 * @param text Synthesize text
	 * @param ttsParams Tts Params
	 * @param extraInfo Extra Info
     * @return Synthesize tts state
	 */
	public static final String startSynthesize(Context context,
                                               String text, String ttsParams, String extraInfo) {

		loadLibrary(context);
		if (!mLoaded) {
			return "";
		}

		if (StringUtils.isEmpty(ttsParams)) {
            Logging.d(TAG, "start synthesize params is empty");
			return "";
		}

		// A null or empty text, or a failed re-encode, yields null, which is rejected below.
		String encodeText = changeText(text);
		if (StringUtils.isEmpty(encodeText)) {
            Logging.d(TAG, "start synthesize text is empty");
			return "";
		}
		// The byte length uses the platform default charset, not the explicit UTF-8 used in
		// changeText; the native side receives this count.
		int length = encodeText.getBytes().length;
        Logging.d(TAG, "sessionParam= " + ttsParams + " ,text = " + encodeText + ", text length = " + length);
        Logging.d(TAG, "startSynthesize()| dripLog begin synthesize time " + System.currentTimeMillis());
		return request(encodeText, length, ttsParams, extraInfo);
	}

	/**
	 * Uninit engine
	 * @param context context
	 * @return uninit engine info
     */
	public static final String unInitEngine(Context context) {
		loadLibrary(context);
		if (!mLoaded) {
			return "";
		}

		return uninit();
	}

	/**
	 * Set Callback
	 * @param callback InnerCallback
     */
	public static final void setCallback(InnerCallback callback) {
		// A null callback is ignored, so the current callback cannot be cleared this way.
		if (callback != null) {
			mCallback = callback;
		}
	}

	public static native String init(String appid, String param, String dataDir);
	public static native String request(String text, int textLen, String ttsParams, String extraInfo);
	public static native String onNetChanged(int netType);
	public static native String stop(String param);
	public static native String uninit();
	
	/**
	 * Jni output callback
	 * @param sid session id
	 * @param audio audio
	 * @param size audio length
	 * @param isEnd end flag, 1 for the last data
	 * @param percent synthesize progress percent
	 * @param beginPos begin position
	 * @param ptsInfo pts info
	 * @param extraInfo extra info
	 */
    public static void onJniOutputCB(String sid, byte[] audio, int size,
                                        int isEnd, int percent, int beginPos, String ptsInfo, String extraInfo) {
    	Logging.d(TAG, "onJniOutputCB");
    	if (mCallback != null) {
            boolean isEndData = false;
            // Only exactly 1 counts as the last chunk; any other value means more data follows.
            if(AUDIO_END_FLAG == isEnd){
                isEndData = true;
            }
    		mCallback.onAudioDataCallback(sid, audio, size,
                    percent, beginPos, isEndData, ptsInfo, extraInfo);
    	}
    }

    /**
     * Jni log callback
     * @param tag tag
     * @param log log
     * @param level level
     */
    public static void onJniLogCB(String tag, String log, int level) {
    	Logging.d(TAG, "onJniLogCB");
    	if (mCallback != null) {
    		mCallback.onLogDataCallback(tag, log, level);
    	}
    }

    private final static String CHARACTER_UTF8 = "UTF-8";
    private static final int AUDIO_END_FLAG = 1;

    /**
     * Change String text
     * @param audioText audio text
     * @return audio text
     */
    private static final String changeText(String audioText) {
        String result = null;
        // A round trip through UTF-8 bytes; the result is null when the input is empty.
        if (!StringUtils.isEmpty(audioText)) {
            try {
                byte[] bytes = audioText.getBytes(CHARACTER_UTF8);
                result = new String(bytes, CHARACTER_UTF8);
            } catch (UnsupportedEncodingException e) {
                Logging.e(TAG, "", e);
            }
        }
        return result;
    }
}
