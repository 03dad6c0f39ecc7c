/*
 * Process-wide singleton that wraps a BluetoothController, starts and stops headset voice
 * recognition, and relays controller events to an optional Callback. startRecognition asks the
 * headset to open its audio link and then polls briefly until audio is connected. stopRecognition
 * does not stop at once; it schedules a delayed check on a Timer. lastTaskTime is written by each
 * start and read by that timer, so a start that follows soon after a stop cancels the pending stop
 * and the audio link stays open. The helper is itself the controller's listener, so controller
 * events reach callers through its BluetoothListener methods.
 */
package com.iflytek.ys.common.bluetooth;

import android.content.Context;

import com.iflytek.ys.core.util.log.Logging;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothHelper implements BluetoothListener {
	private final static String TAG ="BluetoothManager";
	private Context context = null;
	/**
	 * Lazily created by getInstance with double-checked locking; volatile makes the constructed
	 * instance visible to other threads.
	 */
	private static volatile BluetoothHelper instance = null;
	//完成一次启动停止任务的间隔时间。在两次任务间，stopRecognition会及时返回，不会真正停止录音。
	private static final long recognitionTimeoutMs = 1200;
	/**
	 * Time of the last start made while a headset was connected; the delayed stop compares the
	 * current time against it.
	 */
	private long lastTaskTime = 0;
	/**
	 * Pending delayed stop, replaced on each scheduled stop and cancelled by destroy.
	 */
	private Timer timer = null;
	public interface Callback {
		void onHeadsetConnected();
		void onHeadsetDisconnected();
		void onAudioConnected();
		void onAudioDisconnected();
		void onA2dpConnected();
		void onA2dpDisconnected();
		void onA2dpPlaying();
		void onA2dpNotPlaying();
	}
	private BluetoothController controller;
	private BluetoothHelper.Callback callback;
	private BluetoothHelper(Context context) {
		this.context = context.getApplicationContext();
		controller = BluetoothControllerFactory.create(this.context, this);
	}
	/**
	 * The first caller's context decides the instance and later contexts are ignored; only its
	 * application context is kept.
	 */
	public static BluetoothHelper getInstance(Context context){
		if (instance == null){
			synchronized (BluetoothHelper.class) {
				if (instance == null) {
					instance = new BluetoothHelper(context);
				}
			}
		}
		return instance;
	}
	
	public boolean isConnected() {
		return controller.isConnected();
	}

	/** 本机支持蓝牙且蓝牙已打开 */
	public boolean isEnabled() {
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
	
	public boolean isVoiceSupported() {
		return controller.isVoiceSupported();
	}
	
	public boolean isAudioConnected() {
		return controller.isAudioConnected();
	}
	
	public boolean isA2dpConnected() {
		return controller.isA2dpConnected();
	}
	
	public String getHeadsetName() {
		return controller.getHeadsetName();
	}
	
	/**
	 * Returns whether headset audio is connected after the attempt, and can block the calling
	 * thread for roughly 400 ms while it waits.
	 */
	public synchronized boolean startRecognition(){
		boolean isConntected = controller.isConnected();
		Logging.d(TAG, "startRecognition() | isConntected=" + isConntected);
		if (isConntected) {// 已经连接着蓝牙耳机
			// Recorded before the audio check, so a pending delayed stop sees this start even when
			// audio is already up and nothing else is done.
			lastTaskTime = System.currentTimeMillis();
			if (!controller.isAudioConnected()){
				boolean ret = controller.startVoiceRecognition();
				Logging.d(TAG, "startRecognition() | device start voice recognition... | ret=" + ret);
				//等待蓝牙电话的录音打开
				if (ret) {
					// Polls every 100 ms. The checks follow the sleeps at 100, 200 and 300 ms, and
					// the fourth sleep brings startMillis to 400 > 300, which breaks without
					// checking, so the wait lasts at most about 400 ms.
					int startMillis = 0;
					while(true){
						try {
							Thread.sleep(100);
							startMillis += 100;
							if (startMillis > 3 * 100) {
								break;
							}
						} catch (InterruptedException e) {
							Logging.e(TAG, "", e);
						}
						Logging.d(TAG, "startRecognition() | wait..");
						if (controller.isAudioConnected()) {
							break;
						}
					}
					Logging.d(TAG, "startRecognition() | wait end isAudioConntected=" + controller.isAudioConnected());
				}
			}
		}
		// Re-reads the state, so true is also returned when audio was already connected or came up
		// without the loop seeing it.
		return controller.isAudioConnected();
	}
	
	/**
	 * Hands the real stop to scheduleStop; does nothing when there is no headset or no audio link.
	 */
	public synchronized void stopRecognition() {
		boolean isConntected = controller.isConnected();
		if (isConntected && controller.isAudioConnected()) {
			Logging.d(TAG, "stopRecognition() | enter to stop...");
			scheduleStop();
		} else {
			Logging.d(TAG, "stopRecognition() | not connect -> return");
		}
	}
	
	/**
	 * Stops at once without the delay; the timer task also calls this when its check passes.
	 */
	public void stopRecognitionNow(){
		boolean isConntected = controller.isConnected();
		if (isConntected && controller.isAudioConnected()) {
			boolean ret = controller.stopVoiceRecognition();
			Logging.d(TAG, "stopRecognitionNow() | stopVoiceRecognition ret=" + ret);
		} else {
			Logging.d(TAG, "stopRecognitionNow() | not connect -> return");
		}
	}
	
	/**
	 * Example: a start at t=0 and a stop request at t=500 fire the task at t=1700, where 1700 >
	 * 1200, so recognition stops. If a new start comes at t=1000, the task sees 700 ≤ 1200, skips
	 * the stop, and the link stays open.
	 */
	private void scheduleStop(){
		// Only the latest stop request keeps a timer; an earlier pending one is cancelled.
		if (timer != null) {
			timer.cancel();
			timer = null;
			Logging.d(TAG, "startRecoTimer() | cancel last timer...");
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Logging.d(TAG, "RecoTimer() | timer run end");
				long duration = System.currentTimeMillis() - lastTaskTime;
				if (duration <= recognitionTimeoutMs) {
					Logging.e(TAG, "RecoTimer() | has new task -> cancel stop recognition");
				} else {
					stopRecognitionNow();
				}
			}
		}, recognitionTimeoutMs);
		Logging.d(TAG, "startRecoTimer() | set next timer!");
	}
	
	/**
	 * Cancels the pending stop under the instance lock, then stops recognition and releases the
	 * controller; after this the controller field is null.
	 */
	public void destroy(){
		Logging.d(TAG, "destroy()");
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		if (controller != null) {
			controller.stopVoiceRecognition();
			controller.release();
			controller = null;
		}
	}
	@Override
	public void onBluetoothConnect() {
		Logging.d(TAG, "onBluetoothConnect()");
		if (callback != null) callback.onHeadsetConnected();
	}
	@Override	
	public void onBluetoothDisconnect() {
		Logging.d(TAG, "onBluetoothDisconnect()");
		if (callback != null) callback.onHeadsetDisconnected();
	}
	@Override	
	public void onBluetoothAudioConnected() {
		Logging.d(TAG, "onBluetoothAudioConnected()");
		if (callback != null) callback.onAudioConnected();
	}
	@Override	
	public void onBluetoothAudioDisconnected() {
		Logging.d(TAG, "onBluetoothAudioDisconnected()");
		if (callback != null) callback.onAudioDisconnected();
	}
	@Override	
	public void onBluetoothA2dpConnected() {
		Logging.d(TAG, "onBluetoothA2dpConnected()");
		if (callback != null) callback.onA2dpConnected();
	}
	@Override	
	public void onBluetoothA2dpDisconnected() {
		Logging.d(TAG, "onBluetoothA2dpDisconnected()");
		if (callback != null) callback.onA2dpDisconnected();
	}
	@Override	
	public void onBluetoothA2dpPlaying() {
		Logging.d(TAG, "onBluetoothA2dpPlaying()");
		if (callback != null) callback.onA2dpPlaying();
	}
	@Override	
	public void onBluetoothA2dpNotPlaying() {
		Logging.d(TAG, "onBluetoothA2dpNotPlaying()");
		if (callback != null) callback.onA2dpNotPlaying();
	}
}
