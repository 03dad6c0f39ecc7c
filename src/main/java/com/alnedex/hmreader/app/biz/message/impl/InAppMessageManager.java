/*
 * Routes incoming push messages by the message's notifyType and by whether any activity is
 * resumed. A message either becomes a system notification through the registered Umeng handler or
 * a swipeable banner added to the main page's window. register must be called first to supply the
 * application context and Umeng handler. showPendingMessages records the current activity in a
 * weak reference that handleMessage and the banner code both read. In-app messages that arrive
 * while another page is shown, or while a banner is already visible, wait in pendingMessages; each
 * later call on the main page sorts them, keeps at most three and shows one.
 */
package com.alnedex.hmreader.app.biz.message.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.statusbar.ImmersiveTools;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.ForegroundTracker;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.message.MessageCenter;
import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;
import com.alnedex.hmreader.app.biz.message.stat.MessageStat;
import com.alnedex.hmreader.app.biz.message.ui.SwipeNotification;
import com.alnedex.hmreader.lib_biz.message.R;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;

public class InAppMessageManager implements MessageCenter
{
    /**
     * 待显示的消息
     * 1、当APP在后台时，直接发送系统通知
     * 2、进入主页时，消息排序后只保留前3条，并取出一条展示
     * 3、当APP在前台时，
     * 3.1、如果消息类型是应用内消息，且当前展示的页面不是首页，进入消息池，进入首页后出队展示。
     * 3.2、如果消息类型是应用内消息，且当前展示的页面是首页，生成应用内消息，直接展示。
     */
    private LinkedList<MessageEnvelope> pendingMessages = new LinkedList<>();

    private Context appContext;
    private UmengMessageHandler umengHandler;

    /**
     * Held weakly so the manager does not keep a finished activity alive. Every reader must handle
     * both a null reference, before showPendingMessages has run, and a cleared one.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void showPendingMessages(Activity activity) {
        // Recorded for every activity, not only the main one, so later in-app messages can tell
        // whether the user is on the main page.
        this.activityRef = new WeakReference<>(activity);
        if (isMainActivity(activity)) {
            Collections.sort(pendingMessages);
            int pendingNum = pendingMessages.size();
            // Example: with five queued messages, sorting and then keeping subList(0, 3) drops the
            // last two in sort order. The sublist is copied into a new LinkedList so the field no
            // longer holds a view of the old list.
            if (pendingNum > 3) {
                pendingMessages = new LinkedList<>(pendingMessages.subList(0, 3));
            }

            //如果消息池不为空，取出一条消息展示
            if (!pendingMessages.isEmpty()) {
                // poll removes the head, which is the first in sort order. handleMessage may put
                // it back in the queue if a banner is already showing.
                handleMessage(pendingMessages.poll());
            }
        }
    }

    /**
     * Matches by a substring of the class name, so any activity whose fully qualified name
     * contains MainActivity counts as the main page.
     */
    private boolean isMainActivity(Activity activity) {
        return activity.getClass().getName().contains("MainActivity");
    }

    @Override
    public void handleMessage(MessageEnvelope messageEnvelope) {
        if (messageEnvelope != null && messageEnvelope.message != null) {
            // The inline labels mark 0 as an in-app message and 1 as an out-of-app message; any
            // other value is ignored without a report.
            switch (messageEnvelope.message.notifyType) {
                case 0: // 应用内消息
                    // With no resumed activity the app is treated as being in the background, so
                    // even in-app messages become system notifications.
                    if (ForegroundTracker.getInstance().noActivitiesResumed()) {
                        showSystemNotification(messageEnvelope);
                    } else {
                        if (activityRef == null) {
                            Logging.e("MessageModule", "应用内消息无法展示：currActivityWR is null");
                            return;
                        }
                        Activity activity = activityRef.get();
                        if (activity == null) {
                            Logging.e("MessageModule", "应用内消息无法展示：activity is null");
                            return;
                        }
                        if (isMainActivity(activity)) {
                            showInAppNotification(messageEnvelope);
                        } else {
                            // In debug builds the main-page check is bypassed, so banners show on
                            // any page instead of being queued.
                            if (IflyHelper.isDebug()) {
                                showInAppNotification(messageEnvelope);
                                return;
                            }
                            Logging.d("MessageModule", "当前页面不是主页，将消息加入到消息队列");
                            pendingMessages.add(messageEnvelope);
                        }
                    }
                    break;
                case 1: // 应用外消息
                    if (ForegroundTracker.getInstance().noActivitiesResumed()) {
                        showSystemNotification(messageEnvelope);
                    } else {
                        // An out-of-app message that arrives while an activity is resumed is
                        // reported as an error. Outside debug builds it is not shown.
                        MessageStat.reportPushError(messageEnvelope.message, "isAppInBackground = false");
                        if (IflyHelper.isDebug()) {
                            showSystemNotification(messageEnvelope);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            Logging.e("MessageModule", "消息为null");
            // When the envelope itself is null, the error is reported with a null message.
            MessageStat.reportPushError(messageEnvelope != null ? messageEnvelope.message : null, "展示数据为空");
        }
    }

    /**
     * Hands the raw Umeng message to the registered handler, which builds the system notification.
     * It then reports receipt with type 1 and a click record, using the page path or an empty path
     * when the current activity is not an HMThemeBaseActivity. Before register has run, or for a
     * payload that is not a UMessage, only an error is reported.
     */
    private void showSystemNotification(MessageEnvelope messageEnvelope) {
        Logging.d("MessageModule", "展示应用外消息");

        if (umengHandler != null) {
            if (messageEnvelope.rawMessage instanceof UMessage) {
                umengHandler.dealWithNotificationMessage(appContext, (UMessage)messageEnvelope.rawMessage);
                MessageStat.reportPushReceived(messageEnvelope.message, 1);

                Activity activity = activityRef != null ? activityRef.get() : null;
                String pagePath = "";
                if (activity instanceof HMThemeBaseActivity) {
                    pagePath = ((HMThemeBaseActivity) activity).getPagePath();
                }
                MessageStat.reportActivityClick(pagePath, messageEnvelope.message);
            } else {
                MessageStat.reportPushError(messageEnvelope.message, "消息类型不是UMessage");
            }
        } else {
            MessageStat.reportPushError(messageEnvelope.message, "handler == null");
        }
    }

    private void showInAppNotification(final MessageEnvelope messageEnvelope) {
        Logging.d("MessageModule", "展示应用内消息");
        // Posted to the UI thread because it reads and adds views. The activity reference is
        // checked again inside because it may be cleared after the post.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                if (activityRef == null || activityRef.get() == null) {
                    MessageStat.reportPushError(messageEnvelope.message, "currActivityWR == null");
                    Logging.e("MessageModule", "当前Activity已经被销毁");
                    return;
                }

                final Activity activity = activityRef.get();
                View swipeNotification = activity.findViewById(R.id.lib_biz_message_inner_notification);
                // A view with the notification id means a banner is already on screen. The new
                // message waits in the queue instead of stacking a second banner.
                if (swipeNotification != null) {
                    Logging.d("MessageModule", "当前Activity已经有应用内消息，将新接收的消息加入到消息队列中");
                    pendingMessages.add(messageEnvelope);
                } else {
                    //当主页有闪屏时，推迟6s再弹出内消息。
                    int delay = 0;
                    View splashView = activity.findViewById(R.id.layout_splash);
                    // Only a visible splash view causes the delay. Otherwise delay stays 0 and the
                    // banner runs on the next UI pass.
                    if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
                        Logging.d("MessageModule", "主页有闪屏，推迟6秒展示应用内消息");
                        delay = 6 * 1000;
                    }

                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            final SwipeNotification notification = new SwipeNotification(activity);
                            notification.setId(R.id.lib_biz_message_inner_notification);
                            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                            // Swiping out removes the banner from the decor view on a later UI
                            // pass.
                            notification.setSwipeOutListener(new SwipeNotification.SwipeOutListener() {
                                @Override
                                public void onSwipeOut(final SwipeNotification swipeNotification) {
                                    Dispatch.getInstance().postByUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            decorView.removeView(swipeNotification);
                                        }
                                    });
                                }
                            });
                            notification.setTitle(messageEnvelope.message.title);
                            notification.setContent(messageEnvelope.message.text);
                            notification.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap routes the message through the message module's
                                    // dispatcher with the same activity, then removes the banner.
                                    ModuleRegistry.getMessageModule().getMessageHandler().dispatch(activity, messageEnvelope, 0);
                                    decorView.removeView(v);
                                }
                            });
                            // Added directly to the decor view so it floats over the activity
                            // content, and bringChildToFront keeps it above the other decor
                            // children.
                            decorView.addView(notification);
                            decorView.bringChildToFront(notification);

                            //根据状态栏高度设置通知栏的上边距
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) notification.getLayoutParams();
                            // The top margin is the status bar height less 14 dp, so the banner
                            // slightly overlaps the status bar edge. For example, a 72 px bar at a
                            // density where 14 dp is 42 px gives a 30 px margin.
                            params.topMargin = ImmersiveTools.getStatusBarHeight(activity) - CommonUtils.dp2px(activity, 14.0F);
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Receipt is reported with type 0 only after the banner has been
                            // added.
                            MessageStat.reportPushReceived(messageEnvelope.message, 0);

                            String pagePath = "";
                            if (activity instanceof HMThemeBaseActivity) {
                                pagePath = ((HMThemeBaseActivity) activity).getPagePath();
                            }
                            MessageStat.reportActivityClick(pagePath, messageEnvelope.message);
                        }
                    }, delay);
                }
            }
        });
    }

    @Override
    public void register(Context context, UmengMessageHandler handler) {
        this.appContext = context;
        this.umengHandler = handler;
    }
}
