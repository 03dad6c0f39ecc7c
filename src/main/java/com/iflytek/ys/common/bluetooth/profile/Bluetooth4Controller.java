/*
 * Tracks a headset device and an A2DP device through two sources. The asynchronous profile proxies
 * requested in the constructor fill the proxy fields and the first device that is already
 * connected. A broadcast receiver then keeps the device fields current and forwards connection,
 * audio and playback changes to the BluetoothListener. The connection queries answer from the
 * cached device fields, while the audio and playback queries consult a proxy only when both the
 * device and that proxy are present, and otherwise return false. Until a proxy's
 * onServiceConnected arrives, the headset operations that need it return false.
 */
package com.iflytek.ys.common.bluetooth.profile;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.iflytek.ys.common.bluetooth.BluetoothController;
import com.iflytek.ys.common.bluetooth.BluetoothListener;
import com.iflytek.ys.core.util.log.Logging;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class Bluetooth4Controller implements BluetoothController {
	private final static String TAG = "Bluetooth_SDK_4_0_BT";
	private Context context = null;
	private BroadcastReceiver receiver;
	/**
	 * Proxies delivered asynchronously by ProfileServiceListener; null until the service connects
	 * and again after any profile service disconnects.
	 */
	private BluetoothHeadset headset = null;
	private BluetoothA2dp a2dp = null;
	private BluetoothListener listener;
	/**
	 * Current devices: seeded from the proxy's first connected device, then set and cleared by the
	 * broadcast receiver.
	 */
	private BluetoothDevice headsetDevice = null;
	private BluetoothDevice a2dpDevice = null;
	/**
	 * One instance is created for each requested profile; the runtime type of the proxy, not the
	 * profile argument, decides which fields it fills.
	 */
	public class ProfileServiceListener implements BluetoothProfile.ServiceListener{
		
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Logging.d(TAG, "onServiceConnected() | profile=" + profile + ",proxy=" + proxy);
			if (proxy instanceof BluetoothHeadset) {
				headset = (BluetoothHeadset)proxy;
			} else if (proxy instanceof BluetoothA2dp) {
				a2dp = (BluetoothA2dp) proxy;
			}
			List<BluetoothDevice> devices = null;
			try {
				devices = proxy.getConnectedDevices();
			} catch (Exception e) {
				Logging.e(TAG, "onServiceConnected()  getConnectedDevices",e);
			}
			// Only the first connected device is kept; with an empty list or a failed query, the
			// device field keeps whatever the receiver already set.
			if (devices != null && devices.size() > 0){
				BluetoothDevice device = devices.get(0);
				Logging.d(TAG, "onServiceConnected() devices:" + device);
				if (proxy instanceof BluetoothHeadset) {
					headsetDevice = device;
				} else if (proxy instanceof BluetoothA2dp) {
					a2dpDevice = device;
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(int profile) {
			Logging.d(TAG, "onServiceDisconnected " + profile);
			// Clears all four fields whichever profile went away, so headset and A2DP queries both
			// report disconnected until a proxy callback or a broadcast sets them again.
			headsetDevice = null;
			a2dpDevice = null;
			headset = null;
			a2dp = null;
		}
	}
	/**
	 * Both proxy requests return at once and their results arrive later in ProfileServiceListener.
	 * The receiver is registered between them, so if the adapter is missing or the first request
	 * throws, the exception is caught, the receiver is never registered and the A2DP proxy is
	 * never requested.
	 */
	public Bluetooth4Controller(Context context, BluetoothListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		try{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			boolean ret = bluetoothAdapter.getProfileProxy(this.context, new Bluetooth4Controller.ProfileServiceListener(), BluetoothProfile.HEADSET);
			registerReceiver();
			Logging.d(TAG, "getProfileProxy() | HEADSET | ret=" + ret);
			ret = bluetoothAdapter.getProfileProxy(this.context, new Bluetooth4Controller.ProfileServiceListener(), BluetoothProfile.A2DP);
			Logging.d(TAG, "getProfileProxy() | A2DP | ret=" + ret);
		} catch (Exception e){
			Logging.e(TAG, "Bluetooth: getDefaultAdapter() error!", e);
		}
	}

	@Override
	public boolean startVoiceRecognition() {
		boolean ret = false;
		if (headsetDevice == null) {
			 Logging.d(TAG, "startRecognize NULL device");
			return ret;
		} else {
			if (headset != null) {
				boolean isAudioConntected = headset.isAudioConnected(headsetDevice);
				Logging.d(TAG, "startRecognize isAudioConnected=" + isAudioConntected);
				if (isAudioConntected) {
					ret = true;
				} else {
					ret = headset.startVoiceRecognition(headsetDevice);
				}
			} else {
				Logging.d(TAG, "startRecognize not BIND_SERVICE");
			}
			return ret;
		}
	}

	@Override
	public boolean stopVoiceRecognition() {
		boolean ret = false;
		if (headsetDevice == null) {
			Logging.d(TAG, "stopRecognize" + " NULL device");
			return ret;
		} else {
			if (headset != null) {
				ret = headset.stopVoiceRecognition(headsetDevice);
				return ret;
			} else {	
				Logging.d(TAG, "stopRecognize not BIND_SERVICE");	
				return ret;
			}	
		}	
	}

	@Override
	public void release() {
		try {
			context.unregisterReceiver(receiver);//unregister
			Logging.d(TAG, "unregisterReceiver " + "BluetoothHeadset " );
		} catch(Exception e) {
			Logging.e(TAG, e.getMessage());
		}
	}

	@Override
	public boolean isConnected() {
		boolean isConntected = false;
		isConntected = headsetDevice != null;
		Logging.d(TAG, "isConntected() | " + isConntected + ", device=" + headsetDevice);
		return isConntected;
	}

	@Override
	public boolean isAudioConnected() {
		boolean ret = false;
		if (headsetDevice == null) {
			Logging.d(TAG, "isAudioConntected " + " device NULL");
			return ret;
		} else {
			if (headset != null) {
				ret = headset.isAudioConnected(headsetDevice);
				Logging.d(TAG, "isAudioConntected ="+ret);
				return ret;
			} else {	
				Logging.d(TAG, "isAudioConntected not BIND_SERVICE");
				return ret;
			}	
		}
	}

	private void registerReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on the main thread for the four actions registered below.
				String action = intent.getAction();				
				Logging.d(TAG, "onReceive() | action=" + action);
				// STATE_CONNECTED stores the broadcast device and reports connect, and
				// STATE_DISCONNECTED clears it and reports disconnect. Any other value, including a
				// missing extra (-1), is ignored.
				if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
					int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Logging.d(TAG, "onReceive state:" + state + " device:" + device);
					
					if (state == BluetoothProfile.STATE_CONNECTED) {
						headsetDevice = device;
						if (listener != null) listener.onBluetoothConnect();	
					} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
						headsetDevice = null;
						if (listener!=null) listener.onBluetoothDisconnect();				
					}	
				} else if(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
			        // Audio changes only notify the listener and update no field, because
			        // isAudioConnected queries the proxy directly.
			        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
			        int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
			        Logging.d(TAG, "state= " + state + " prevState=" + prevState);
			        if (listener != null) {	
				        if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
				        	listener.onBluetoothAudioConnected();
				        } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED){
				        	listener.onBluetoothAudioDisconnected();
				        }
			        }
				} else if(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
					// Read with the headset extra keys, which are the same keys inherited from
					// BluetoothProfile that A2DP broadcasts use.
					int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
					int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Logging.d(TAG, "state= " + state + " prevState=" + prevState );
					// a2dpDevice is only updated inside this null check, so without a listener
					// A2DP connection changes are not tracked.
					if (listener != null) {
						if (state == BluetoothProfile.STATE_CONNECTED) {
							a2dpDevice = device;
							listener.onBluetoothA2dpConnected();
						} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
							a2dpDevice = null;
							listener.onBluetoothA2dpDisconnected();
						}
					}
				} else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
					int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1); 
					int prevState = intent.getIntExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, -1); 				
					Logging.d(TAG, "state= " + state + " prevState=" + prevState );
					if (listener != null) {
						// STATE_PLAYING and STATE_NOT_PLAYING are reported; other values are
						// ignored.
						if (state == BluetoothA2dp.STATE_PLAYING) {
				        	listener.onBluetoothA2dpPlaying();
				        } else if (state == BluetoothA2dp.STATE_NOT_PLAYING){
				        	listener.onBluetoothA2dpNotPlaying();
				        }
					}
				}
			}
		};
		// Registered on the application context, which release later uses to unregister.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);	
		filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
		context.registerReceiver(receiver, filter);
		Logging.d(TAG, "registerReceiver " + "BluetoothHeadset ");
	}

	@Override
	public String getHeadsetName() {
		String name = null;
		if (headsetDevice != null) {
			name = headsetDevice.getName();
		}
		Logging.d(TAG, "getHeadsetName() | name=" + name + ", device=" + headsetDevice);
		return name;
	}
	
	@Override
	public boolean isA2dpPlaying() {
		boolean isPlaying = false;
		if (a2dpDevice == null) {
			Logging.d(TAG, "isA2dpPlaying() | device=NULL");
		} else if (a2dp == null) {
			Logging.d(TAG,"isA2dpPlaying() | BluetoothA2dp service = NULL");
		} else {
			isPlaying = a2dp.isA2dpPlaying(a2dpDevice);
			Logging.d(TAG,"isA2dpPlaying() | ret=" + isPlaying);
		}
		
		return isPlaying;
	}
	
	@Override
	public boolean isA2dpConnected() {
		boolean ret = false;
		ret = a2dpDevice != null;
		Logging.d(TAG, "isA2dpConnected() | ret=" + ret);
		return ret;
	}
	
	/**
	 * Checks only that an adapter exists, not that Bluetooth is turned on;
	 * BluetoothHelper.isEnabled checks that.
	 */
	@Override
	public boolean isBluetoothSupported(){
		//检查本机是否支持蓝牙 
		boolean ret = BluetoothAdapter.getDefaultAdapter() != null;
		Logging.d(TAG, "isSupportBluetooth(), " + ret);
		return ret;
	}
	
	@Override
	public boolean isVoiceSupported() {
		return true;
	}
}
