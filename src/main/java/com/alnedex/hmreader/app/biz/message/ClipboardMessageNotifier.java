/*
 * Shows the text currently on the clipboard as a banner view laid over an activity's window. All
 * work is posted through Dispatch to the UI thread. If a banner with the shared notification id is
 * already attached, only its content is replaced. Otherwise a new SwipeNotification is built and
 * added to the decor view, and the pending clipboard entry on MessageLifecycleCallback's message
 * view is then cleared. The banner is removed when swiped out or when tapped, and a tap first
 * hands the activity to the message view's showClipboardNotification.
 */
package com.alnedex.hmreader.app.biz.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.statusbar.ImmersiveTools;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.message.impl.MessageLifecycleCallback;
import com.alnedex.hmreader.app.biz.message.ui.SwipeNotification;
import com.alnedex.hmreader.lib_biz.message.R;

/**
 * Desc: 剪贴板消息处理器
 */

public class ClipboardMessageNotifier {

    /**
     * 展示剪贴板发消息
     */
    public static void showClipboardNotification(final Activity activity) {
        // A null activity is logged and dropped, and nothing is posted.
        if (activity == null) {
            Logging.e("MessageModule", "\u5f53\u524dActivity\u5df2\u7ecf\u88ab\u9500\u6bc1");
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
			@Override
			public void run() {
				// The clipboard is read once inside the UI-thread task, so both the update branch
				// and the delayed creation show the same text, even if the clipboard changes
				// during the delay.
				final String clipboard = IflyHelper.getStringFromClipboard();
		        // The view id doubles as a marker: the banner created below is tagged with this
		        // id, so a later call finds it and reuses it instead of stacking a second banner.
		        SwipeNotification notification = (SwipeNotification) activity.findViewById(R.id.lib_biz_message_inner_notification);
		        if (notification != null) {
		            notification.setContent(clipboard);
		            Logging.d("MessageModule", "\u5f53\u524dActivity\u5df2\u7ecf\u6709\u5e94\u7528\u5185\u6d88\u606f\uff0c\u5c06\u65b0\u63a5\u6536\u7684\u6d88\u606f\u52a0\u5165\u5230\u6d88\u606f\u961f\u5217\u4e2d");
		        } else {
		        	// Example: with the splash layout present and visible, delay becomes 3000 ms;
		        	// if that view is absent or not visible, the banner is posted with a delay of
		        	// 0.
		        	int delay = 0;
			        View view = activity.findViewById(R.id.layout_splash);
			        // 如果启动页在显示，则将展示推迟3秒
			        if (view != null && view.getVisibility() == View.VISIBLE) {
			            Logging.d("MessageModule", "\u4e3b\u9875\u6709\u95ea\u5c4f\uff0c\u63a8\u8fdf6\u79d2\u5c55\u793a\u5e94\u7528\u5185\u6d88\u606f");
			            delay = 3000;
			        }
			        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						
						@Override
						public void run() {
					        final SwipeNotification swipeNotification = new SwipeNotification(activity);
					        // With auto-dismiss off, the banner stays until it is swiped out or
					        // tapped.
					        swipeNotification.setAutoDismiss(false);
					        swipeNotification.setSilent(true);
					        swipeNotification.setId(R.id.lib_biz_message_inner_notification);

					        // The decor view is captured once, so the swipe and click listeners
					        // both remove the banner from this same parent.
					        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
					        swipeNotification.setSwipeOutListener(new SwipeNotification.SwipeOutListener() {
					            @Override
					            public void onSwipeOut(final SwipeNotification notification) {
					                Dispatch.getInstance().postByUIThread(new Runnable() {
					                    @Override
					                    public void run() {
					                        decorView.removeView(notification);
					                    }
					                });
					            }
					        });
					        swipeNotification.setTitle("\u70b9\u51fb\u6253\u5f00\u590d\u5236\u7684\u7f51\u9875");
					        swipeNotification.setContent(clipboard);
					        swipeNotification.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					                // The click calls the message view first and only then
					                // detaches the banner; v is the banner itself, since the
					                // listener is set on it.
					                MessageLifecycleCallback.getInstance().getMessageView().showClipboardNotification(activity);
					                decorView.removeView(v);
					            }
					        });
					        // The view must be added before its layout params are read below,
					        // because addView is what gives it params, and the cast to
					        // FrameLayout.LayoutParams relies on the decor view creating that
					        // type; bringChildToFront keeps it above the window content.
					        decorView.addView(swipeNotification);
					        decorView.bringChildToFront(swipeNotification);

					        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) swipeNotification.getLayoutParams();
					        // The top margin is the status bar height minus 14 dp, e.g. a 72 px
					        // status bar on a 3x density screen gives 72 - 42 = 30 px.
					        layoutParams.topMargin = ImmersiveTools.getStatusBarHeight(activity) - CommonUtils.dp2px(activity, 14.0F);
					        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

					        // Clearing happens only on the creation path; when an existing banner
					        // is only updated, the message view's pending clipboard is left as is.
					        MessageLifecycleCallback.getInstance().getMessageView().clearPendingClipboard();
						}
					}, delay);

		        }
			}
		});
    }
}
