package com.iflytek.lab.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Collection;

/**
 * Callbacks for Wi-Fi P2P broadcasts, relayed by WifiP2PReceiver.
 */
public interface IWifiP2PStateListener {
	
	/**
	 * wifi p2p是否可用
	 * @param isEnable
	 */
	void onWifiP2pEnabled(boolean isEnable);
	
	/**
	 * 已发现的p2p设备更新回调
	 * @param collection
	 */
	void onPeersAvailable(Collection<WifiP2pDevice> collection);
	
	/**
	 * 已连接p2p设备时，当前设备（非对方设备）的信息更新
	 * @param wifiP2pDevice
	 */
	void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice);
	
	/**
	 * wifi p2p网络连接信息广播
	 */
	void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo);
	
	/**
	 * wifi p2p网络连接断开
	 */
	void onDisconnection();
}
