/*
 * Contract for starting and stopping headset voice recognition and for querying headset, headset
 * audio and A2DP connection state.
 */
package com.iflytek.ys.common.bluetooth;

public interface BluetoothController {
	boolean startVoiceRecognition();
	boolean stopVoiceRecognition();
	void release();
	boolean isConnected();
	boolean isAudioConnected();
	String getHeadsetName();
	boolean isA2dpConnected();
	boolean isA2dpPlaying();
	boolean isBluetoothSupported();
	boolean isVoiceSupported();
}
