/*
 * Callbacks in pairs for each Bluetooth transition: headset connect and disconnect, audio link up
 * and down, A2DP connected and disconnected, and A2DP playing and not playing.
 */
package com.iflytek.ys.common.bluetooth;

/**
 * 蓝牙耳机与A2DP状态变化的回调
 */
public interface BluetoothListener {
	void onBluetoothConnect();

	void onBluetoothDisconnect();

	void onBluetoothAudioConnected();

	void onBluetoothAudioDisconnected();

	void onBluetoothA2dpConnected();

	void onBluetoothA2dpDisconnected();

	void onBluetoothA2dpPlaying();

	void onBluetoothA2dpNotPlaying();
}
