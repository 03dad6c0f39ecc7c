/*
 * Shows an in-app banner with a title and body that the user can drag upward, fling away or tap.
 * It starts an enter animation when created and, on attach, plays a sound, vibrates or does
 * nothing to match the ringer mode, unless it is marked silent. A global-layout callback schedules
 * auto-dismissal after a delay, and touching the banner cancels that timer and records its resting
 * top. Drags move the banner but never below that top; on release it either slides back and
 * restarts the timer or is dismissed. Dismissal plays the exit animation and then tells the
 * SwipeOutListener.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.lib_biz.message.R;

public class SwipeNotification extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private TextView titleView;
    private TextView contentView;

    private GestureDetector gestureDetector;
    /**
     * Set once dismissal starts; the timer, release handling and timer restart check it so they do
     * nothing after that point.
     */
    private boolean dismissed = false;
    /**
     * The resting top recorded on each touch-down; drags and the slide-back never put the top
     * lower on screen than this.
     */
    private int originY;
    private SwipeOutListener swipeOutListener;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean autoDismiss = true;
    /**
     * Five seconds by default; setAutoDismissDuration replaces it with an int number of
     * milliseconds.
     */
    private long autoDismissDuration = 5000L;
    private View.OnClickListener clickListener;
    /**
     * Created once so the same instance can be removed with removeCallbacks when a touch begins.
     */
    private Runnable autoDismissRunnable = createAutoDismissRunnable();
    private boolean silent;

    public SwipeNotification(@NonNull Context context) {
        this(context, null);
    }

    public SwipeNotification(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSwipeOutListener(SwipeOutListener swipeOutListener) {
        this.swipeOutListener = swipeOutListener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SwipeNotification(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.lib_biz_meddage_item_notification, this);
        titleView = (TextView) root.findViewById(R.id.title);
        contentView = (TextView) root.findViewById(R.id.content);

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                // Each touch records the resting top again, stops layout callbacks from restarting
                // the timer, and cancels any pending auto-dismiss; returning false is harmless
                // because onTouchEvent still returns true, so later events of the gesture arrive.
                originY = getTop();
                getViewTreeObserver().removeGlobalOnLayoutListener(SwipeNotification.this);
                removeCallbacks(autoDismissRunnable);
                Log.d("SwipeNotification", "onDown: mOriginY=" + originY);
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("SwipeNotification", "onSingleTapUp: ");
                if (clickListener != null) {
                    clickListener.onClick(SwipeNotification.this);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                float y = event.getY();
                float y1 = event1.getY();
                // event is the down event and event1 the current move; the new top is getTop()
                // plus dy, capped at originY so the banner moves up freely but not down past rest.
                // Example: with originY 0 and top 0, a dy of -20 gives top -20, while a dy of +15
                // gives top 0.
                int dy = (int) (y1 - y);
                int top;
                if (getTop() + dy > originY) {
                    top = originY;
                } else {
                    top = getTop() + dy;
                }
                int bottom = top + getMeasuredHeight();
                // Lays out only while the current top is not below originY.
                if (getTop() <= originY) {
                    layoutClamped(getLeft(), top, getRight(), bottom);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                float y = event.getY();
                float y1 = event1.getY();
                float dy = y1 - y;
                // Any fling with upward net travel dismisses, whatever its speed; returning false
                // lets release handling run on ACTION_UP, where it sees dismissed and stops.
                if (dy < 0) {
                    dismiss();
                }
                return false;
            }
        });

        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_swipe_notification_anim);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.exit_swipe_notification_anim);
        // The enter animation starts right away, and the layout listener starts the auto-dismiss
        // timer once layout happens.
        startAnimation(enterAnimation);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private Runnable createAutoDismissRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Does nothing if a fling or release has already dismissed the banner.
                if (!dismissed) {
                    dismiss();
                }
            }
        };
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setAutoDismissDuration(int duration) {
        autoDismissDuration = duration;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public CharSequence getText() {
        return titleView.getText();
    }

    private void layoutClamped(int left, int top, int right, int bottom) {
        // Accepts the layout only if the bottom stays within originY plus the height; otherwise it
        // snaps to the resting position. Example: originY 0, height 120 and a bottom of 130 give a
        // layout of 0 to 120.
        if (bottom <= originY + getMeasuredHeight()) {
            layout(left, top, right, bottom);
        } else {
            layout(left, originY, right, originY + getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the banner takes the whole gesture; release handling runs only on
        // an ACTION_UP the detector did not handle, such as the end of a slow drag.
        boolean actionUp = event.getAction() == MotionEvent.ACTION_UP;
        if (!gestureDetector.onTouchEvent(event)) {
            if (actionUp) {
                handleTouchRelease(event);
            }
        }
        return true;
    }

    private void handleTouchRelease(MotionEvent event) {
        if (dismissed) return;
        settle();
    }

    private void settle() {
        int height = getMeasuredHeight();
        Logging.i("SwipeNotification", "getTop: " + getTop() + ",height: " + height + ",mOriginY " + originY);
        // Keeps the banner when its bottom is still below 80% of the resting bottom, and dismisses
        // it otherwise. Example: with originY 0 and height 100, a top of -15 gives a bottom of 85,
        // which is above 80, so it slides back; a top of -25 gives 75, so it is dismissed.
        if (getTop() + height > (height + originY) * 0.8f) {
            slideUp();
        } else {
            dismiss();
        }
    }

    private void dismiss() {
        dismissed = true;
        // Stops any running animation, such as the enter animation, before the exit animation
        // starts.
        clearAnimation();
        startAnimation(exitAnimation);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the exit animation ends, the owner is told through onSwipeOut, the point at
                // which it can remove the banner.
                if (swipeOutListener != null) {
                    swipeOutListener.onSwipeOut(SwipeNotification.this);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(SwipeNotification.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void slideUp() {
        post(new Runnable() {
            @Override
            public void run() {
                int l = getLeft();
                int r = getRight();
                // Moves down 66 pixels each posted run until the top reaches originY, and
                // layoutClamped makes the last step stop exactly there. Example: from a top of
                // -100 the first step gives -34, and the next would give 32 but is clamped to 0.
                layoutClamped(l, getTop() + 66, r, getBottom() + 66);
                if (getTop() < originY) {
                    post(this);
                } else {
                    // Once settled, restarts the auto-dismiss timer that the touch-down cancelled.
                    if (isAutoDismiss() && !dismissed) {
                        postDelayed(autoDismissRunnable, autoDismissDuration);
                    }
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener instead of registering it with the view, so taps arrive only through
        // onSingleTapUp.
        clickListener = l;
    }

    @Override
    public void onGlobalLayout() {
        // Can run on every layout pass until a touch-down or the end of the exit animation removes
        // this listener.
        if (isAutoDismiss() && !dismissed) {
            postDelayed(autoDismissRunnable, autoDismissDuration);
        }
    }

    /**
     * Chooses feedback from the ringer mode: nothing in silent mode, a 500 ms vibration in vibrate
     * mode, and the default notification sound in normal mode; setSilent(true) skips all of it.
     */
    private void setMessageRingerMode(Context context) {
        if (!silent) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int ringerMode = audioManager.getRingerMode();
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        //do nothing
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(500L);
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (notification != null) {
                            Ringtone r = RingtoneManager.getRingtone(context, notification);
                            if (r != null) {
                                r.play();
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Feedback plays on each attach, so setSilent must be called before the banner is added to
        // a window.
        setMessageRingerMode(getContext());
    }

    /**
     * Called when the exit animation ends, after dismissal by timer, fling or release.
     */
    public interface SwipeOutListener {
        void onSwipeOut(SwipeNotification notification);
    }
}
