/*
 * Reports device identity and display facts: model checks against Build fields, keyboard state
 * from a Configuration, screen metrics, the foreground task and the installed home launchers.
 * Every screen query goes through getDisplayMetrics, which refills one static DisplayMetrics from
 * the default display, or uses the resources' metrics when no display can be obtained.
 * calculateDeviceSize stores its result in a static array on the first call and never recomputes
 * it, while the other screen getters read fresh metrics each time.
 */
package com.iflytek.ys.core.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PhoneInfoUtils {
	public static final String MODE_MI_2 = "MI 2";

	public static final String MODE_MEIZU_M9 = "M9";

	public static final String MODE_OMS1_5 = "OMS1_5";

	public static final String MODE_XT701 = "XT701";

	public static final String MODE_XT800 = "XT800";

	public static final String MODE_ME600 = "ME600";

	public static final String MODE_DOPOD_A6288 = "dopod A6288";

	public static final double BORDER_SIZE = 6d;

	/**
	 * 装载设备大小信息的变量
	 */
	private static double[] mDeviceSize;

	/**
	 * 内部的变量，用来分析屏幕大小
	 */
	private static DisplayMetrics mMetrics;

	private PhoneInfoUtils() {

	}

	public static boolean isMotoA953() {
		// Exact match after lowercasing, so "MotoA953" matches but "Moto A953" does not.
		return Build.MODEL != null
				&& Build.MODEL.toLowerCase(Locale.getDefault())
						.equals("motoa953");
	}

	public static boolean isHuawei() {
		return Build.MODEL != null
				&& Build.MODEL.toLowerCase(Locale.getDefault()).contains(
						"huawei");
	}

	public static boolean isLGH968() {
		return Build.MODEL != null 
				&& Build.MODEL.equals("LG-H968");
	}

	public static boolean isHuawei4_1_2() {
		return isHuawei() && "4.1.2".equals(Build.VERSION.RELEASE);
	}

	public static boolean isM9(Context context) {
		if (Build.MODEL != null
				&& Build.MODEL.toUpperCase(Locale.getDefault()).contains(
						MODE_MEIZU_M9)) {
			int[] screenSize = new int[2];
			getScreanResolution(context, screenSize);
			int w, h;
			// Ordering the two sides makes the check independent of orientation: a landscape
			// reading of 960x640 becomes w=640, h=960 and still matches.
			if (screenSize[0] < screenSize[1]) {
				w = screenSize[0];
				h = screenSize[1];
			} else {
				w = screenSize[1];
				h = screenSize[0];
			}
			if (w == 640 && h == 960) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMi2() {
		// Substring match after uppercasing, so a longer model name that contains "MI 2" also
		// matches.
		return Build.MODEL != null
				&& Build.MODEL.toUpperCase(Locale.getDefault()).contains(
						MODE_MI_2);
	}

	public static boolean isA3288() {
		return Build.MODEL != null && Build.MODEL.contains("dopod A3288");
	}

	public static boolean isXiaomi() {
		return "Xiaomi".equals(Build.MANUFACTURER);
	}

	public static boolean isHTCG3() {
		return Build.MODEL != null && Build.MODEL.contains("HTC Hero");
	}

	public static boolean isHTCG14Z710e() {
		return Build.MODEL != null && Build.MODEL.contains("Z710e");
	}

	public static boolean isMoto() {
		return Build.MODEL != null
				&& Build.MODEL.toLowerCase(Locale.getDefault()).contains(
						"moto");
	}

	public static boolean isMotoXT316() {
		return "XT316".equals(Build.DEVICE);
	}

	/**
	 * 获得手机制造厂商
	 */
	public static String getTelephoneManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获得用户显示当前的设备开发代号，通常用来标识编译的细节
	 */
	public static String getTelephoneCodeName() {
		return Build.VERSION.CODENAME;
	}

	/**
	 * 获得当前的设备版本
	 */
	public static String getTelephoneIncremental() {
		return Build.VERSION.INCREMENTAL;
	}

	/**
	 * 获得手机当前版本字符串
	 */
	public static String getTelephoneRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获得整个产品的名称
	 */
	public static String getTelephoneProduct() {
		return Build.PRODUCT;
	}

	/**
	 * 获得设备指纹信息
	 */
	public static String getTelephoneFingerprint() {
		return Build.FINGERPRINT;
	}

	/**
	 * 获得系统版本
	 */
	public static String getTelephoneSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获得用户可见的品脾
	 */
	public static String getTelephoneBrand() {
		return Build.BRAND;
	}

	/**
	 * 获得手机型号
	 */
	public static String getTelephoneModel() {
		return Build.MODEL;
	}

	/**
	 * 获取当前安卓操作系统版本号
	 */
	public static int getTelephoneSDKVersionInt() {
		// 获取系统的API版本号
		int version = Build.VERSION.SDK_INT;
		return version;
	}

	public static boolean isUnderKitKat() {
		// API 19 is KitKat, so this is true for 18 and below.
		return getTelephoneSDKVersionInt() < 19;
	}

	/**
	 * 判断是否有物理键盘
	 * 
	 * @param configuration
	 * @return
	 */
	public static boolean hasHardKeyboard(Configuration configuration) {
		// Accepts QWERTY and 12-key keyboards, but only while the keyboard is exposed;
		// has26HardKeyboard accepts QWERTY only.
		return (configuration.keyboard == Configuration.KEYBOARD_QWERTY || configuration.keyboard == Configuration.KEYBOARD_12KEY)
				&& configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/**
	 * 判断是否有26键物理键盘
	 * 
	 * @param context
	 * @return
	 */
	public static boolean has26HardKeyboard(Context context) {
		Configuration configuration = context.getResources()
				.getConfiguration();
		return (configuration.keyboard == Configuration.KEYBOARD_QWERTY)
				&& configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/**
	 * 判断是否有物理键盘
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasHardKeyboard(Context context) {
		return hasHardKeyboard(context.getResources().getConfiguration());
	}

	/**
	 * 获取本机手机信息
	 */
	public static String[] getLocalTeleMsgArray() {
		// Field order is fixed: model, SDK int, brand, fingerprint, manufacturer, product,
		// codename, incremental, release; commas in the fingerprint become spaces.
		return new String[] { getTelephoneModel(),
				String.valueOf(getTelephoneSDKVersionInt()),
				getTelephoneBrand(),
				getTelephoneFingerprint().replaceAll("\\,", " "),
				getTelephoneManufacturer(), getTelephoneProduct(),
				getTelephoneCodeName(), getTelephoneIncremental(),
				getTelephoneRelease() };
	}

	/**
	 * 获得设备尺寸及屏幕解析度
	 * 
	 * @param context
	 */
	public static double[] calculateDeviceSize(Context context) {
		// Computed once, so later calls return the same shared array even after the display
		// changes.
		if (mDeviceSize != null) {
			return mDeviceSize;
		}
		DisplayMetrics metrics = getDisplayMetrics(context);
		mDeviceSize = new double[2];
		// Physical diagonal in inches, from each side's pixels divided by its measured dpi.
		// Example: 1080x1920 at xdpi=ydpi=480 gives sqrt(4^2+2.25^2) ≈ 4.59.
		mDeviceSize[0] = Math
				.sqrt(Math.pow(
						(metrics.heightPixels / metrics.ydpi),
						2)
						+ Math.pow(
								(metrics.widthPixels / metrics.xdpi),
								2));// 当前分辨率的实际物理尺寸长度
		// Logical diagonal, which uses the density's nominal 160*density dpi instead of the
		// measured dpi; the same screen at density 3.0 gives 2202.9/480 ≈ 4.59.
		mDeviceSize[1] = ((Math.sqrt(Math.pow(
				metrics.heightPixels, 2)
				+ Math.pow(metrics.widthPixels,
						2))) / (160 * metrics.density));// 当前分辨率的实际逻辑尺寸长度
		return mDeviceSize;
	}

	public static int getAbsScreenWidth(final Context context) {
		final DisplayMetrics metrics = getDisplayMetrics(context);
		// The shorter side whatever the orientation; getAbsScreenHeight returns the longer one.
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getAbsScreenHeight(final Context context) {
		final DisplayMetrics metrics = getDisplayMetrics(context);
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * 通过context获取Activity的DisplayMetrics
	 * 
	 * @param context
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = null;
		Display display = null;
		try {
			// Any failure here is swallowed and handled like a missing display.
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			display = manager.getDefaultDisplay();
		} catch (Exception e) {

		}
		if (display == null) {
			mMetrics = context.getResources().getDisplayMetrics();
			metrics = mMetrics;
		} else {
			// The same object is refilled on every call, so a caller that keeps the returned
			// reference sees it change on the next screen query.
			if (mMetrics == null) {
				mMetrics = new DisplayMetrics();
			}
			display.getMetrics(mMetrics);
			metrics = mMetrics;
		}
		return metrics;
	}

	public static void getScreanResolution(Context context, int[] resolution) {
		// Needs at least two slots: index 0 gets the width and index 1 the height in the current
		// orientation.
		if (resolution == null || resolution.length < 2) {
			throw new InvalidParameterException("the size is invalid");
		}
		DisplayMetrics metrics = getDisplayMetrics(context);
		resolution[0] = metrics.widthPixels;
		resolution[1] = metrics.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics.heightPixels;
	}

	/**
	 * 当前手机屏幕是否是横屏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLandscape(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		// Width must be strictly greater, so a square screen reports false.
		return dm.widthPixels > dm.heightPixels;
	}

	public static boolean isActivityRunFront(final Context context,
			final String activityName) {
		boolean running = false;
		// A null context or an empty name returns false without querying ActivityManager.
		if (context == null || TextUtils.isEmpty(activityName)) {
			return running;
		}
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTasks = am
					.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0) {
				ActivityManager.RunningTaskInfo info = runningTasks.get(0);
				String runningPkg = info.baseActivity.getPackageName();
				String frontShortName = info.topActivity.getShortClassName(); // 如ias.AddDeviceActivity
				// Needs the top task's base activity to belong to this app and the top activity's
				// short class name to contain activityName as a substring.
				if (context.getPackageName().equals(runningPkg)
						&& frontShortName != null
						&& frontShortName.contains(activityName)) {
					running = true;
				}
			}
		} catch (final Exception e) {
			running = false;
		}
		return running;
	}

    public static List<String> getHomes(Context context) {
        try {
            List<String> names = new ArrayList<String>();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Each matching home activity adds its package name, with no deduplication, so a
            // package with two home activities appears twice.
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                    android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : resolveInfo) {
                names.add(ri.activityInfo.packageName);
            }
            return names;
        } catch (final Exception e) {
            // On failure this returns null rather than an empty list, so callers must check for
            // null.
            return null;
        }
    }
}
