/*
 * Wraps asynchronous WifiP2pManager actions (creating or removing a group, discovering peers,
 * connecting) as RxJava Observables built with Observable.create. The manager call runs only when
 * the Observable is subscribed, and again for each new subscription. Both ActionListener callbacks
 * hand one WifiP2PResult to RxUtils.onNextAndComplete, so a failure arrives as an ordinary value
 * rather than an error signal. Opening the system Wi-Fi settings screen is a separate synchronous
 * helper.
 */
package com.iflytek.lab.wifi.p2p;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.provider.Settings;

import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class WifiP2PUtils {
	
	/**
	 * Outcome of one manager action: mErrorReason is 0 on success, otherwise the reason code
	 * passed to onFailure.
	 */
	public static class WifiP2PResult{
		
		public boolean mIsSuccess;
		
		public int mErrorReason;
		
		public WifiP2PResult(boolean isSuccess, int errorReason){
			mIsSuccess = isSuccess;
			mErrorReason = errorReason;
		}
	}

	/**
	 * 创建组群
	 * @param wifiP2pManager
	 * @param channel
	 * @return
	 */
	public static final Observable<WifiP2PResult> createGroup(WifiP2pManager wifiP2pManager, Channel channel) {
		// Nothing happens until subscription; two subscribers would each ask the manager to create
		// a group.
		return Observable.create(new ObservableOnSubscribe<WifiP2PResult>() {

			@Override
			public void subscribe(ObservableEmitter<WifiP2PResult> emitter) throws Exception {
				// 创建组群
				wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(true, 0));
					}

					@Override
					public void onFailure(int reason) {
						// Failure is emitted as a value, so subscribers must check mIsSuccess
						// instead of relying on onError.
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(false, reason));
					}
				});
			}
		});
	};
	
    /**
     * 删除组群，如果当前设备为组群，则删除组
     * @param wifiP2pManager
     * @param channel
     * @return
     */
	public static final Observable<WifiP2PResult> deleteGroup(WifiP2pManager wifiP2pManager, Channel channel) {
		// Uses removeGroup, the same call as disconnect below.
		return Observable.create(new ObservableOnSubscribe<WifiP2PResult>() {

			@Override
			public void subscribe(ObservableEmitter<WifiP2PResult> emitter) throws Exception {
				// 删除组群，如果当前设备为组群，则删除组
				wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(true, 0));
					}

					@Override
					public void onFailure(int reason) {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(false, reason));
					}
				});
			}
		});
	};
	
	/**
     * 搜索可用节点
     * @param wifiP2pManager
     * @param channel
     * @return
     */
	public static final Observable<WifiP2PResult> search(WifiP2pManager wifiP2pManager, Channel channel) {
		// Success only means discovery started; peers found later are reported through the
		// peers-changed broadcast that WifiP2PReceiver handles.
		return Observable.create(new ObservableOnSubscribe<WifiP2PResult>() {

			@Override
			public void subscribe(ObservableEmitter<WifiP2PResult> emitter) throws Exception {
				// 搜索可用节点
				wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(true, 0));
					}

					@Override
					public void onFailure(int reason) {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(false, reason));
					}
				});
			}
		});
	};
	
	/**
     * 连接节点
     * @param wifiP2pManager
     * @param channel
     * @param device
     * @return
     */
	public static Observable<WifiP2PResult> connect(WifiP2pManager wifiP2pManager, Channel channel, final WifiP2pDevice device) {

		return Observable.create(new ObservableOnSubscribe<WifiP2PResult>() {

			@Override
			public void subscribe(ObservableEmitter<WifiP2PResult> emitter) throws Exception {
				WifiP2pConfig config = new WifiP2pConfig();
				// When this check is true, subscribe returns without emitting, so subscribers
				// receive neither a result nor completion.
				if (config.deviceAddress == null || device == null) {
					return;
				}
				// Only the target's address is taken from the device.
				config.deviceAddress = device.deviceAddress;
				// Push-button WPS setup, so no PIN is entered.
				config.wps.setup = WpsInfo.PBC;
				
				wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(true, 0));
					}

					@Override
					public void onFailure(int reason) {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(false, reason));
					}
				});
			}
		});
	}
	
	/**
     * 断开节点连接，当前设备为客户端时使用
     * @param wifiP2pManager
     * @param channel
     * @return
     */
	public static final Observable<WifiP2PResult> disconnect(WifiP2pManager wifiP2pManager, Channel channel) {
		// Issues the same removeGroup request as deleteGroup, so the two methods behave the same.
		return Observable.create(new ObservableOnSubscribe<WifiP2PResult>() {

			@Override
			public void subscribe(ObservableEmitter<WifiP2PResult> emitter) throws Exception {
				// 删除组群，如果当前设备为组群，则删除组
				wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {

					@Override
					public void onSuccess() {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(true, 0));
					}

					@Override
					public void onFailure(int reason) {
						RxUtils.onNextAndComplete(emitter, new WifiP2PResult(false, reason));
					}
				});
			}
		});
	};
	
	/**
	 * 打开WiFi设置界面
	 */
	public static final void openWifi(Context context){
		// Launches the system Wi-Fi settings screen and returns nothing to the caller.
		Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(wifiSettingsIntent);
	}

}
