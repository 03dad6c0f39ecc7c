/*
 * Reads installed-package data through the PackageManager: an app's icon, this app's label, and
 * whether a package is installed. Each lookup catches every exception and returns null or false
 * instead of throwing. The label is cached statically after the first successful read.
 */
package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 
 * 与软件安装包相关的信息
 *
 */
public class PackageUtils {
	private static final String TAG = "PackageUtils";

	/**
	 * Stays null until a lookup succeeds, so a failed lookup is retried on the next call.
	 */
	private static String sProductName = null;

	private PackageUtils() {
		throw new RuntimeException("should not initialize");
	}

	/**
	 * 获取image 是为了获取系统默认icon
	 * 
	 * @param packageName
	 * @return
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		Drawable image = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			image = appInfo.loadIcon(context.getPackageManager());
		} catch (final Exception e) {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "getAppIcon() error happened ", e);
			}
		}
		return image;
	}
	
	/**
	 * 获取品牌名称（即软件名称，而不是公司名称）
	 * @param context
	 * @return
	 */
	public static String getProductName(Context context) {
		if (sProductName == null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				// labelRes is the resource id of the manifest label, resolved with the current
				// resources, so the cached string keeps the locale of the first call.
				int id = pInfo.applicationInfo.labelRes;
				sProductName = context.getResources().getString(id);
			} catch (final Exception e) {
				Logging.d(TAG, "getProductName()| error happened", e);
			}
		}
		return sProductName;
	}
	
	public static boolean isPackageInstalled(final Context c, final String packageName) {
        boolean result = false;
        try {
            // A package that isn't installed makes getPackageInfo throw, and the catch turns that
            // into false.
            PackageInfo info = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null) {
                result = true;
            }
        } catch (final Exception e) {
            if (Logging.isDebugLogging()) {
                Logging.d(TAG, "", e);
            }
        }
        return result;
    }

}
