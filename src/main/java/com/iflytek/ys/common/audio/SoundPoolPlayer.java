/*
 * Plays short sounds from a fixed set of resource ids through a SoundPool. init records the
 * allowed ids and builds the pool; playResource loads a resource, and the load-complete callback
 * starts it and records the returned ids under lock. Results go to the FocusRequester:
 * onFocusChanged with the resource id on success, requestFocusWithHint with a code otherwise.
 */
package com.iflytek.ys.common.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 基于SoundPool的音频播放器
 */
public final class SoundPoolPlayer {
	private static final String TAG = "IflySoundPool";

	private Context context;
	private FocusRequester listener;
	private SoundPool soundPool;
	/**
	 * Loop count passed to SoundPool.play; playResource sets it and the load callback reads it, so
	 * it is shared by all resources and the latest call decides.
	 */
	private int loopMode;
	/**
	 * Maps a resource id to the sample id SoundPool.load returned; 0 means not loaded.
	 */
	private SparseIntArray streamIds;
	/**
	 * Maps a resource id to the stream id that play returned; 0 means not playing.
	 */
	private SparseIntArray playIds;
	private int[] resourceIds;
	private Object lock = new Object();

	public SoundPoolPlayer(Context context, FocusRequester listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * Calling init again builds a new pool and forgets every loaded id.
	 */
	public void init(int[] resource, int streamType) {
		if (resource == null) {
			Logging.d(TAG, "resource is null");
		} else {
			resourceIds = resource;
			streamIds = new SparseIntArray();
			playIds = new SparseIntArray();
			createPool(streamType);
		}
	}

	public void playResource(int resId, int loop) {
		if (soundPool == null) {
			Logging.i(TAG, "playResource but not inited");
			if (listener != null) {
				// Code 32771 is sent whenever soundPool is null, whether init never ran or the
				// pool failed to build.
				listener.requestFocusWithHint(resId, 32771);
			}
		} else {
			if (containsResource(resId) == false) {
				Logging.i(TAG, "playResource but not contains resid");
				if (listener != null) {
					listener.requestFocusWithHint(resId, 32773);
				}
			} else {
				synchronized (lock) {
					// Stopping first unloads any earlier copy and resets loopMode, so the new loop
					// value has to be set after it.
					stopResource(resId);
					this.loopMode = loop;
					// Set before load so the callback is in place when loading finishes.
					soundPool.setOnLoadCompleteListener(loadCompleteListener);
					streamIds.put(resId,
							soundPool.load(context, resId, 0));
				}
			}
		}
	}

	public void stopResource(int resId) {
		if (soundPool == null) {
			Logging.d(TAG,
					"stopPlayResource but sound pool is null");
		} else {
			synchronized (lock) {
				int streamId = streamIds.get(resId);
				if (streamId != 0) {
					// playIds.get gives 0 when the sound was loaded but never started.
					soundPool.stop(playIds.get(resId));
					playIds.delete(resId);
					soundPool.unload(streamId);
					loopMode = 0;
					streamIds.delete(resId);
				}
			}
		}
	}

	public void release() {
		if (soundPool == null) {
			Logging.d(TAG, "release but sound pool is null");
		} else {
			synchronized (lock) {
				streamIds.clear();
				playIds.clear();
				loopMode = 0;
				soundPool.release();
				soundPool = null;
			}
		}
	}

	private void createPool(int streamType) {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}

		try {
			// SoundPool.Builder and AudioAttributes need API 21; older devices use the older
			// constructor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				createLegacyPool(streamType);
			} else {
				createPoolWithAttributes(streamType);
			}
		} catch (Exception e) {
			// A failed build leaves soundPool null, so later calls take the not-initialized paths.
			Logging.e(TAG, "", e);
		}
	}

	private void createLegacyPool(int streamType) {
		// At most as many streams as there are resource ids.
		soundPool = new SoundPool(
				resourceIds.length, streamType, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createPoolWithAttributes(int streamType) {
		AudioAttributes attrs = new AudioAttributes.Builder()
				.setLegacyStreamType(streamType).build();

		soundPool = new SoundPool.Builder()
				.setMaxStreams(resourceIds.length).setAudioAttributes(attrs)
				.build();
	}

	private boolean containsResource(int resId) {
		boolean containResource = false;
		if (resourceIds == null || resourceIds.length == 0) {
			containResource = false;
		} else {
			for (int id : resourceIds) {
				if (id == resId) {
					containResource = true;
					break;
				}
			}
		}

		return containResource;
	}

	SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		public void onLoadComplete(SoundPool soundPool, int sampleId,
				int status) {
			Logging.d(TAG, "onLoadComplete sampleId = " + sampleId
					+ " status = " + status);
			synchronized (lock) {
				// indexOfValue finds the slot holding this sample id, and keyAt turns it into the
				// resource id that playIds and the listener use.
				int streamId = streamIds.indexOfValue(sampleId);

				if (streamId >= 0) {
					// 获取实际id，并播放
					streamId = streamIds.keyAt(streamId);
					// Full volume on both channels, priority 1, normal rate; play returns 0 on
					// failure.
					int playId = soundPool.play(sampleId, 1, 1, 1, loopMode, 1);
					if (playId != 0) {
						playIds.put(streamId, playId);

						if (listener != null) {
							listener.onFocusChanged(streamId);
						}

					} else {
						// 播放失败
						if (listener != null) {
							listener.requestFocusWithHint(streamId, 32773);
						}
					}
				}
			}
		}
	};
}
