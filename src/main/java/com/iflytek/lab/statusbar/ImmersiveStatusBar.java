package com.iflytek.lab.statusbar;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of a window. With a status view (a view of the layout in place of the
 * bar) that view takes the colour and the height of the bar, and the bar itself turns
 * transparent; drawBehind lets the content reach under the bar; darkIcons asks for dark icons
 * on a light bar (from Android 6).
 */
public class ImmersiveStatusBar {

    public static void setStatusBarStyle(Window window, View statusView, int color,
                                         boolean darkIcons, boolean darkIconsCompat, boolean drawBehind) {
        // No full screen, and the navigation bar stays visible.
        setStatusBarStyle(window, statusView, color, darkIcons, darkIconsCompat, drawBehind, false, false);
    }

    /**
     * darkIconsCompat asks for dark icons too (on systems that take them from the window);
     * fullScreen hides the bar and hideNavigation the navigation bar.
     */
    public static void setStatusBarStyle(Window window, View statusView, int color,
                                         boolean darkIcons, boolean darkIconsCompat, boolean drawBehind,
                                         boolean fullScreen, boolean hideNavigation) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // Starts from the current flags, so flags that are not touched below are kept.
        int flags = decor.getSystemUiVisibility();
        if (statusView != null) {
            statusView.setBackgroundColor(color);
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            if (params != null) {
                // Resized only when the view already has layout params; a view without them keeps
                // its height.
                params.height = ImmersiveTools.getStatusBarHeight(window.getContext());
                statusView.setLayoutParams(params);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar would draw its own shade over the colour, so that flag is
            // cleared before the colour is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // With a status view, the bar is transparent and the view's colour shows through.
            window.setStatusBarColor(statusView != null ? 0 : color);
        }
        // A status view sits under the bar, so the layout must reach behind the bar just as with
        // drawBehind.
        if (drawBehind || statusView != null) {
            // LAYOUT_STABLE keeps the insets the same when the bar hides or shows.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkIcons || darkIconsCompat) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        // fullScreen and hideNavigation only ever add flags; passing false does not clear an
        // earlier setting.
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }
}
