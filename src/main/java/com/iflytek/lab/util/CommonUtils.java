package com.iflytek.lab.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtils {

    private final static String TAG = CommonUtils.class.getSimpleName();

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    private static int sStatusBarHeight = 0;

    private static float density = -1.0f;

    public static int dp2px(Context ctx, float dp) {
        // Adding 0.5 before truncating rounds to nearest; 10 dp at density 1.5 gives 15 px.
        return (int) (getDensity(ctx) * dp + 0.5f);
    }

    public static float dp2px_float(Context ctx, float dp) {
        return getDensity(ctx) * dp;
    }
    
    public static int px2dp(Context context, float pxValue) {
        final float scale = getDensity(context);
        return (int) (pxValue / scale + 0.5f);
    }
    
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale, so sp values follow the system text size.
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
	}
    
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both cached sizes are refreshed on every call, so they follow rotation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        return screenHeight;
    }
    
    /**
     * 获取状态栏高度
     * 
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
		// Cached after the first call; a resource that is missing or zero gives 0, which is looked
		// up again next time.
		if (sStatusBarHeight == 0) {
			int statusBarHeight = 0;
			// 获取status_bar_height资源的ID
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				// 根据资源ID获取响应的尺寸值
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			}
			sStatusBarHeight = statusBarHeight;
		}
		return sStatusBarHeight;
	}

	public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height","dimen", "android");
        if(id > 0){
            result = resources.getDimensionPixelSize(id);
        }
        return result;
    }

    public static boolean navISShow(Activity mActivity){
        boolean isShow = false;
        int realHight = getDeviceRealHight(mActivity.getWindowManager());
        int     currentHight = mActivity.getResources().getDisplayMetrics().heightPixels;
        // A positive gap between the real display height and the app's usable height is taken as a
        // visible navigation bar.
        int navigationBarHight = realHight - currentHight;
        if(navigationBarHight > 0){
            isShow =true;
        }

        return  isShow;
    }

    public static int getDeviceRealHight(WindowManager manager) {
        int i = 0;
        // getRealMetrics exists only above API 17; older devices get 0, so navISShow reports false
        // there.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
            Display display = manager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            i = metrics.heightPixels;
        }

        return i;
    }

    public static float getDensity(Context context) {
        // Density is read once and cached for the process, so later changes to display density are
        // not picked up.
        if(density < 0.0f) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        return density;
    }

    /**
     * 校验摄像头facing
     * 
     * @param facing 前置还是后置
     * @return 最后一个匹配该朝向的摄像头id，没有则为-1
     */
    @SuppressLint("NewApi")
    public static int checkCameraFacing(int facing) {
        int result = -1;
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return result;
        }
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop does not stop at a match, so the highest camera id with this facing wins.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                result = i;
            }
        }
        return result;
    }
    
    public static boolean hasBackFacingCamera() {
        final int CAMERA_FACING_BACK = 0;
        // True whenever at least one back camera exists.
        return checkCameraFacing(CAMERA_FACING_BACK) != -1;
    }

    public static boolean hasFrontFacingCamera() {
        // True whenever at least one front camera exists.
        final int CAMERA_FACING_BACK = 1;
        return checkCameraFacing(CAMERA_FACING_BACK) != -1;
    }

    /**
     * 获取SDK Version
     * 
     * @return sdkVersion
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取顶层的Activity的类
     * 
     * @param context the activity context
     * @return topActivity包名+类名
     */
    public static String getTopActivityClassName(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // getRunningTasks is limited on newer Android versions and may only report this app's
            // own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (ListUtils.isNotEmpty(tasks)) {
                ActivityManager.RunningTaskInfo info = tasks.get(0);
                ComponentName topActivity = info.topActivity;
                String className = topActivity.getClassName();
                Logging.d("demodev", topActivity.getClassName());
                return className;
            }
        }
        return null;
    }
    
    /**
     * 判空之后新建typeface对象，防止因为字库文件丢失而导致的异常
     * @param fontPath 字体文件路径
     * @return Typeface对象
     */
    public static Typeface createFromFile(String fontPath){
    	Typeface tf = null;
    	try{
    		// Missing files are checked first and any failure yields null instead of an exception.
    		if(!TextUtils.isEmpty(fontPath) && new File(fontPath).exists())
    			tf = Typeface.createFromFile(fontPath);
    	}catch(Throwable t){
    		
    	}
    	return tf;
    }
    
    /** 
     * change the app fullscreen state
     * @param activity
     * @param isFullscreen
     */
    public static void changeFullScreenState(Activity activity, boolean isFullscreen){
    	if(activity!=null)
    		changeFullScreenState(activity.getWindow(), isFullscreen);
    }
    
    /** 
     * change the app fullscreen state
     * @param window
     * @param isFullscreen
     */
    public static void changeFullScreenState(Window window, boolean isFullscreen){
    	if(window!=null){
    		WindowManager.LayoutParams attrs = window.getAttributes();
        	if(isFullscreen){
        		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	}else{
        		// Clearing only this bit leaves the other window flags as they were.
        		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	}
        	window.setAttributes(attrs);
    	}
    }

    /** 
     * get class loader delegate tree.
     * @param obj
     * @return
     */
    public static String getObjectClassLoader(Object obj) {
        if(obj==null)
            return null;
        ClassLoader cl = obj.getClass().getClassLoader();
        // Walks from the object's loader to the root, one class name per line.
        StringBuilder sb = new StringBuilder(cl.getClass().getName());
        ClassLoader parent = cl.getParent();
        while(parent!=null){
            sb.append("\n-----> ").append(parent.getClass().getName());
            parent = parent.getParent();
        }
        return sb.toString();
    }
    
    public static final void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * check condition, if check failed, throws a {@link RuntimeException} with
     * the specified message.<br>
     * this can be used to assertion for development while not printing stacks
     * like the {@code assert} keyword.
     * 
     * <pre>
     * b != null => checkCondition(b, "b is null when the method invoked");
     * </pre>
     * 
     * @param condition
     *            the check condition
     * @param message
     *            the prompting message
     * @throws RuntimeException
     *             if the failure condition is true.
     */
    public static void checkCondition(boolean condition, String message) {
        if (!condition) {
            throw new RuntimeException(message);
        }
    }
    
    /**
     * check whether current thread is UI thread. if check failed, throw a
     * {@link RuntimeException} with the specified message.
     * 
     * @param message
     *            the prompting message
     */
    public static void checkUIThread(String message) {
        checkCondition(Looper.getMainLooper() == Looper.myLooper(), message);
    }

    /**
     * check whether current is not UI thread. if check failed, throw a
     * {@link RuntimeException} with the specified message.
     * 
     * @param message
     *            the prompting message if the check failed.
     */
    public static void checkNoUIThread(String message) {
        checkCondition(Looper.getMainLooper() != Looper.myLooper(), message);
    }
    
    /**
     * get the apk name of Intent should be resolved.
     * 
     * @param intent
     *            which is asked to handle
     * @return null, if the related apk name cannot resolved.
     */
    public static final String parseApkName(Context ctx, Intent intent) {

        String result = null;

        PackageManager pm = ctx.getPackageManager();

        /* 1. check whether has the intent filter */
        try {
            // First tries the activity chosen to handle the intent and uses its app label if not
            // blank.
            ActivityInfo acInfo = intent.resolveActivityInfo(pm, 0);

            if (acInfo != null) {
                result = pm
                        .getPackageInfo(acInfo.packageName,
                                0).applicationInfo
                        .loadLabel(pm).toString();

                if (StringUtils.isNotBlank(result))
                    return result;
            }
        } catch (Throwable e) {
            Logging.e(TAG, "parseApkName error", e);
        }

        /* 2. check wether resolved to multi actvities */
        try {
            // Falls back to resolveActivity, which may name a different component when several
            // match.
            ComponentName cName = intent.resolveActivity(pm);
            if (cName != null) {
                result = pm
                        .getPackageInfo(cName.getPackageName(),
                                0).applicationInfo
                        .loadLabel(pm).toString();
                if (StringUtils.isNotBlank(result))
                    return result;
            }
        } catch (Throwable tx) {
            IflyHelper.printStackTraceIfDebug(tx);
        }
        return null;

    }
    
    public static final void startActivitySafe(Context ctx, Intent intent) {
        try {
            ctx.startActivity(intent);
        } catch (Throwable tx) {
            IflyHelper.printStackTraceIfDebug(tx);
        }
    }
}
