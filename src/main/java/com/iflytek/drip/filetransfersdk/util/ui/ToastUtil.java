/*
 * Shows text as a toast, choosing Toast.LENGTH_LONG or Toast.LENGTH_SHORT from the flag.
 */
package com.iflytek.drip.filetransfersdk.util.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

	private ToastUtil() {
	}

	public static void showToast(Context context, String text, boolean longDuration) {
		Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
