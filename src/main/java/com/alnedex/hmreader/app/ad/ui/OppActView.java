/*
 * Shows one operational activity: a title, a cover image fetched through the Fresco pipeline, an
 * ad tag, a close button and a skip button, and reports lifecycle events and user actions through
 * OnAdListener. setOppAct sets the title and starts the image load, and the result reaches the
 * listener as onImageLoaded or onLoadFailed. setCountdown must be called before the view is
 * attached, because the countdown only starts in onAttachedToWindow. When the countdown finishes,
 * or when skip is tapped, dismiss fades and enlarges the view and then sets it GONE, which in turn
 * reports onHidden.
 */
package com.alnedex.hmreader.app.ad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;

/**
 * 运营活动的UI组件，包括：广告图片，和活动标题
 */
public class OppActView extends RelativeLayout {
    private TextView titleView;
    private ImageView imageView;
    private TextView tagView;
    private Button closeButton;
    private Button skipButton;
    /**
     * Set by setOppAct; while it is null, taps on the image are ignored.
     */
    private OppAct oppAct;

    private OnAdListener adListener;
    private CountDownTimer countdownTimer;
    /**
     * Holds a dp value until initViews multiplies it by the screen density, so 30 at density 3.0
     * becomes 90 px; only horizontal finger movement is compared against it.
     */
    private int touchSlopPx = 30; // touch slop in dp, scaled by density on init
    /**
     * Each countdown tick decrements this value, so after a run it no longer holds the configured
     * number of seconds.
     */
    private int countdownSeconds = 3; // default

    /**
     * Only setCountdown sets this to true; onAttachedToWindow checks it to decide whether the
     * timer starts.
     */
    private boolean countdownEnabled = false;
    /**
     * Nothing in this class assigns this field again, so a finished countdown always calls
     * dismiss.
     */
    private boolean autoSkipOnFinish = true;

    public OppActView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppActView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Child views are looked up right after inflation, so all view fields are set before the
        // constructor returns and any setter can be called.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_oppact_adview, this);

        touchSlopPx = (int) (CommonUtils.getDensity(context) * touchSlopPx);

        // Uses the reading theme's footer color for the title, and falls back to black when no
        // theme is set.
        int titleColor = ReadSettings.getTheme() != null ? ReadSettings.getTheme().getFooterColor() : Color.BLACK;
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTextColor(titleColor);

        // A custom typeface is loaded only when a system font path is configured; otherwise the
        // layout's typeface stays.
        if(!StringUtils.isBlank(ReadSettings.getSystemFontPath())) {
            Typeface typeface = CommonUtils.createFromFile(ReadSettings.getSystemFontPath());
            titleView.setTypeface(typeface);
        }

        imageView = (ImageView) findViewById(R.id.image);
        // Raw touches are handled instead of a click listener, so that a horizontal drag across
        // the image does not count as a tap.
        imageView.setOnTouchListener(new OnTouchListener() {

            private boolean pressed;
            private float downX;

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        downX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger drifts horizontally by the slop or more, the gesture
                        // stays cancelled even if the finger moves back, because pressed is only
                        // set again on the next ACTION_DOWN.
                        if (Math.abs(ev.getX() - downX) >= touchSlopPx) {
                            pressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is reported only if no drift cancelled it and an activity has been
                        // set.
                        if (pressed && oppAct != null) {
                            Logging.d("SplashPresenter2", "活动被点击了");
                            if(adListener != null) {
                                adListener.onAdClick();
                            }
                        }
                        break;
                }
                // Consuming every event keeps the following MOVE and UP events of the gesture
                // coming to this listener.
                return true;
            }
        });

        tagView = (TextView) findViewById(R.id.ad_tag);

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d("SplashPresenter2", "广告的关闭按钮被点击了");
                if (adListener != null) {
                    adListener.onCloseClick();
                }
            }
        });

        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.d("SplashPresenter2", "跳过按钮被点击了");
                // Skip takes the same dismiss path as the end of the countdown, so the timer is
                // cancelled and the exit animation runs.
                dismiss();
            }
        });
    }

    /**
     * set listener
     */
    public void setOnAdListener(OnAdListener adListener) {
        this.adListener = adListener;
    }

    public void setOppAct(OppAct oppAct) {
        this.oppAct = oppAct;
        // oppAct must not be null, because its title is read directly.
        titleView.setText(oppAct.title);
        loadImage(oppAct.absoluteCoverUrl());
    }

    public void setCountdown(int seconds) {
        // Zero and negative durations are rejected before any state changes.
        if (seconds <= 0) {
            throw new IllegalArgumentException("倒计时参数必须大于零");
        }
        this.countdownSeconds = seconds;
        // Countdown mode hides the close button and shows the skip button, and the timer then
        // rewrites the skip button's text on each tick.
        setCloseVisible(false);
        setSkipVisible(true);
        this.countdownEnabled = true;
    }

    private void loadImage(String url) {
        Logging.d("SplashPresenter2", "开始加载广告图片，url：" + url);
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
        final DataSource dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        // With CallerThreadExecutor the callbacks run on whatever thread delivers the result, so
        // the view update below is posted to the UI thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                if (bitmap != null) {
                    Logging.d("SplashPresenter2", "广告图片加载成功，图片尺寸：" + bitmap.getWidth() + "*" + bitmap.getHeight());
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                            if(adListener != null) {
                                adListener.onImageLoaded(bitmap);
                            }
                        }
                    });
                } else {
                    // A null bitmap is treated as a failure, so the listener still receives
                    // onLoadFailed.
                    onFailureImpl(dataSource);
                }
            }

            @Override
            public void onFailureImpl(DataSource result) {
                Logging.d("SplashPresenter2", "广告图片加载失败");
                if(adListener != null) {
                    adListener.onLoadFailed();
                }
            }
        }, CallerThreadExecutor.getInstance());

        DraweeHolder wrapper = DraweeHolder.create(
                new GenericDraweeHierarchyBuilder(getResources())
                        .setFadeDuration(300)
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build(),
                getContext());
        PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(wrapper.getController());
        controllerBuilder = (PipelineDraweeControllerBuilder) controllerBuilder.setImageRequest(request);
        PipelineDraweeController controller = (PipelineDraweeController) controllerBuilder.build();
        controller.onAttach();
    }

    private void startCountdown() {
        Logging.d("SplashPresenter2", "活动倒计时" + countdownSeconds + "秒开始");
        // The timer is built once and reused, so later starts keep the duration it was built with.
        if (countdownTimer == null) {
            // One extra second is added so the label can step down to 0: with 3 seconds the timer
            // runs for 4000 ms, and each tick shows the current value and then decrements it (3,
            // 2, 1, 0).
            countdownTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logging.d("SplashPresenter2", "活动倒计时中，" + millisUntilFinished + "ms");
                    // This guard keeps the label from going below 0 if an extra tick arrives.
                    if (countdownSeconds >= 0) {
                        skipButton.setText(
                                getContext().getString(R.string.count_time, countdownSeconds));
                        countdownSeconds--;
                    }
                }

                @Override
                public void onFinish() {
                    if (adListener != null) {
                        adListener.onCountdownFinished();
                    }
                    if (autoSkipOnFinish) {
                        dismiss();
                    }
                    Logging.d("SplashPresenter2", "活动倒计时结束");
                }
            };
        }
        countdownTimer.start();
    }

    public void dismiss() {
        // Cancelling the timer here means a countdown that is still running will not finish and
        // call dismiss a second time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // When the view is not visible, nothing is animated and its visibility is left as it is.
        if (getVisibility() == View.VISIBLE) {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            // The fade from alpha 1 to 0 and the scale from 1 to 1.2 around the centre run
            // together for 500 ms.
            animationSet.setDuration(500);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is hidden only after the animation ends so the animation plays in
                    // full; this visibility change then triggers onHidden through
                    // onVisibilityChanged.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animationSet);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that is visible when it is attached reports onShown and starts its
        // countdown.
        if (adListener != null && getVisibility() == View.VISIBLE) {
            adListener.onShown();
        }

        if (getVisibility() == View.VISIBLE && countdownEnabled) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the timer from ticking or dismissing a view that is no longer
        // in a window.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (adListener != null && getVisibility() == View.VISIBLE) {
            adListener.onHidden();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to this view itself, not to one of its ancestors, reports onHidden.
        if (this == changedView && visibility != View.VISIBLE && adListener != null) {
            adListener.onHidden();
        }
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only setCountdown calls this, to show the skip button.
     */
    private void setSkipVisible(boolean visible) {
        skipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTagViewText(String text) {
        tagView.setText(text);
    }

    @Deprecated
    public void setTagViewText(int tagTextRes) {
        tagView.setText(tagTextRes);
    }


    public void setCloseButtonText(int textRes) {
        closeButton.setText(textRes);
    }

    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }


    public interface OnAdListener {
        void onShown();

        void onHidden();

        void onAdClick();

        void onCloseClick();

        void onCountdownFinished();

        void onImageLoaded(Bitmap bitmap);

        void onLoadFailed();
    }
}
