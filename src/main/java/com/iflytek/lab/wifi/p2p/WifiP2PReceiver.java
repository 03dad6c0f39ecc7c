package com.iflytek.lab.wifi.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;

/**
 * Turns system Wi-Fi P2P broadcasts into IWifiP2PStateListener callbacks; register it with
 * getIntentFilter so every handled action is delivered.
 */
public class WifiP2PReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiP2PReceiver";
	
	// wifi管理器
	private WifiP2pManager mWifiP2pManager;
	// wifi频道
	private Channel mChannel;
	// wifi状态监听器
	private IWifiP2PStateListener mListener;

	public WifiP2PReceiver(WifiP2pManager manager, Channel channel, IWifiP2PStateListener wifiP2pStateListener) {
		mWifiP2pManager = manager;
		mChannel = channel;
		mListener = wifiP2pStateListener;
	}
	
	/**
	 * @return 获取wifi p2p广播的过滤器
	 */
	public static IntentFilter getIntentFilter(){
		// Must list every action handled in onReceive, or that case never fires.
		IntentFilter intentFilter = new IntentFilter();
        // Indicates a change in the Wi-Fi Peer-to-Peer status.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);

        // Indicates a change in the list of available peers.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

        // Indicates the state of Wi-Fi P2P connectivity has changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        // Indicates this device's details have changed.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        
        return intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        Logging.e(TAG, "接收到广播： " + action);
        
        // With no listener there is nowhere to report to, so every broadcast is dropped.
        if(StringUtils.isBlank(action) || mListener == null){
        	return;
        }
        
        switch (intent.getAction()) {
		case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
            // Determine if Wifi P2P mode is enabled or not, alert
            // the Activity.
			// extra 包含 state ，可能的值有 WIFI_P2P_STATE_ENABLED（2）或 WIFI_P2P_STATE_DISABLED（1）
			if(intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED){
				// A missing state extra reads as -1 and so counts as disabled.
				mListener.onWifiP2pEnabled(true);
			}
			else{
				mListener.onWifiP2pEnabled(false);  
				// When P2P turns off, an empty peer list is pushed so the listener clears any
				// devices still shown.
				ArrayList<WifiP2pDevice> list = new ArrayList<WifiP2pDevice>();
				mListener.onPeersAvailable(list);
			}
            break;
        case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
            // Call WifiP2pManager.requestPeers() to get a list of current peers
            // request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            mWifiP2pManager.requestPeers(mChannel, new PeerListListener(){
            	@Override
            	public void onPeersAvailable(WifiP2pDeviceList wifiP2pDeviceList) {
            		mListener.onPeersAvailable(wifiP2pDeviceList.getDeviceList());
            	}
            });
            break;
        case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:

            // Respond to new connection or disconnections
            // check if already connected
        	NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

        	// Connection details are fetched asynchronously, so onConnectionInfoAvailable follows
        	// this log line rather than preceding it.
        	if (networkInfo.isConnected()) {
        		mWifiP2pManager.requestConnectionInfo(mChannel, new ConnectionInfoListener() {

        			@Override
        			public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
        				mListener.onConnectionInfoAvailable(wifiP2pInfo);
        			}
        		});
        		Logging.e(TAG, "已连接p2p设备");
            } 
            else {
            	// Any state other than connected is reported as a disconnection.
            	mListener.onDisconnection();  
            	Logging.e(TAG,"与p2p设备已断开连接");
            }
            break;
        case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
        	// Reports this device's own details, not the remote peer's.
        	WifiP2pDevice device = (WifiP2pDevice) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        	mListener.onSelfDeviceAvailable(device);
            break;
		default:
			break;
		}
	}
}
