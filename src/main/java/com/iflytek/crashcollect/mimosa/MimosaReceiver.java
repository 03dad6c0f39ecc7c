/*
 * Keeps at most one registered receiver in a static field. It is created by the first register
 * call and cleared by unregister, so repeated register calls add no second receiver. Each
 * broadcast with the mimosa action becomes a MimosaEntity stamped with the time it arrived, with
 * every extra turned into text, and goes straight to CrashCollector.onMimosa.
 */
package com.iflytek.crashcollect.mimosa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.iflytek.crashcollect.CrashCollector;

import java.util.HashMap;
import java.util.Map;

/** Receives the mimosa events of this app, while registered, and hands each to the crash collector. */
public class MimosaReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.iflytek.crashcollect.action.MIMOSA";

	private static MimosaReceiver registered;

	public static synchronized void register(Context context) {
		if (registered == null) {
			registered = new MimosaReceiver();
			// From API level 33 the registration must state whether other apps may send to it, and
			// it is marked not exported here.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(registered, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(registered, new IntentFilter(ACTION));
			}
		}
	}

	public static synchronized void unregister(Context context) {
		if (registered != null) {
			// unregisterReceiver throws IllegalArgumentException if the receiver isn't registered
			// with this context.
			context.unregisterReceiver(registered);
			registered = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MimosaEntity entity = new MimosaEntity();
		entity.action = intent.getAction();
		entity.time = System.currentTimeMillis();
		entity.extras = new HashMap<String, String>();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// String.valueOf turns a null extra into "null" and any other value into its
				// toString text.
				entity.extras.put(key, String.valueOf(bundle.get(key)));
			}
		}
		CrashCollector.onMimosa(entity);
	}
}
