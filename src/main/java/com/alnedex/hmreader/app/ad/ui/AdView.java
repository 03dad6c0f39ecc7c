/*
 * Displays one ad as a title, an image, a source tag, a close button and an optional skip button,
 * and reports user and lifecycle events to one AdViewListener without acting on them. setAdData
 * fills the texts and starts an asynchronous Fresco image fetch. The fetch result resizes the
 * image view to the ad width on the UI thread. setCountdown swaps the close button for a skip
 * button and arms a timer that starts when the view is attached while visible. The skip button,
 * the end of the timer and dismiss() all lead to a fade-and-scale animation that sets the view
 * GONE. setAdParam must be called before the image result arrives, because the load callback reads
 * its width.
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
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.common.executors.CallerThreadExecutor;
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
import com.alnedex.hmreader.app.ad.domain.AdData;
import com.alnedex.hmreader.app.ad.domain.AdParam;
import com.alnedex.hmreader.app.biz.config.ReadSettings;

/**
 * 广告view的UI框架，不包含广告的逻辑处理
 */
public class AdView extends RelativeLayout {

    private TextView titleView;
    private ImageView imageView;
    private TextView tagView;
    private Button closeButton;
    private Button skipButton;

    /**
     * While this is null, taps on the image are not reported.
     */
    private AdData adData;
    /**
     * The image callback dereferences this. A width of 0 is replaced by the screen width and
     * written back into the same object.
     */
    private AdParam adParam;
    private AdViewListener listener;
    /**
     * Scaled by the screen density in initViews. For example, at density 3.0 a horizontal movement
     * of 90 pixels or more cancels a tap.
     */
    private int clickSlop = 30;
    /**
     * Created lazily on the first start and reused afterwards. It is cancelled by dismiss() and on
     * detach.
     */
    private CountDownTimer countDownTimer;
    //倒计时时长，秒
    private int countdownSeconds = 3;
    /**
     * Set only by setCountdown. It decides whether onAttachedToWindow starts the timer.
     */
    private boolean countdownEnabled = false;
    //倒计时结束时自动跳过
    private boolean autoSkipOnFinish = true;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the child views exist before any setter can be
        // called.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_baidu_adview, this);
        clickSlop = (int) (clickSlop * CommonUtils.getDensity(context));
        // The title colour follows the reader theme's footer colour, or black when there is no
        // theme.
        int color = ReadSettings.getTheme() != null ? ReadSettings.getTheme().getFooterColor() : Color.BLACK;
        titleView = findViewById(R.id.title);
        titleView.setTextColor(color);
        if (!StringUtils.isBlank(ReadSettings.getSystemFontPath())) {
            Typeface tf = CommonUtils.createFromFile(ReadSettings.getSystemFontPath());
            titleView.setTypeface(tf);
        }

        imageView = findViewById(R.id.image);
        // Taps are detected by hand instead of with a click listener. A tap counts only if the
        // finger moves less than clickSlop horizontally between down and up; vertical movement is
        // not checked. Returning true consumes every event.
        imageView.setOnTouchListener(new OnTouchListener() {
            private boolean pressed;
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pressed && adData != null) {
                            Logging.d("advert", "广告被点击了");
                            if (listener != null) {
                                listener.onAdTouched();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With clickSlop at 90, a drag of 100 pixels clears pressed. Moving back
                        // does not restore it; only the next ACTION_DOWN does.
                        if (Math.abs(event.getX() - downX) >= clickSlop) {
                            pressed = false;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        tagView = findViewById(R.id.ad_tag);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d("advert", "广告的关闭按钮被点击了");
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });

        skipButton = findViewById(R.id.btn_skip);
        // Skipping calls dismiss() directly. The listener hears of it only through onHidden, when
        // the view becomes GONE at the end of the animation.
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d("advert", "跳过按钮被点击了");
                dismiss();
            }
        });

    }

    public void setOnAdListener(AdViewListener adViewListener) {
        listener = adViewListener;
    }

    /**
     * adData must be non-null, since its fields are read at once. Each call starts a new image
     * load.
     */
    public void setAdData(AdData adData) {
        this.adData = adData;
        titleView.setText(adData.title);
        loadImage(adData.imgUrl);
        tagView.setText(adData.source);
    }

    public void setAdParam(AdParam adParam) {
        this.adParam = adParam;
    }

    /**
     * Only arms the countdown; the timer starts in onAttachedToWindow. Calling this on a view that
     * is already attached starts nothing until the view is attached again. Zero or negative
     * seconds throw.
     */
    public void setCountdown(int seconds) {
        if (seconds <= 0)
            throw new IllegalArgumentException("倒计时参数必须大于零");
        countdownSeconds = seconds;
        setCloseVisible(false);
        setSkipVisible(true);
        countdownEnabled = true;
    }

    private void loadImage(String imgUrl) {
        Logging.d("advert", "开始加载广告图片，url：" + imgUrl);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgUrl))
                .setProgressiveRenderingEnabled(true)
                .build();
        // The result is delivered on whichever thread the pipeline uses, because of
        // CallerThreadExecutor. That is why the layout work below is posted to the UI thread.
        final DataSource dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null bitmap is handled as a failure.
                if (bitmap != null) {
                    Logging.d("advert", "广告图片加载成功，图片尺寸：" + bitmap.getWidth() + "*" + bitmap.getHeight());
                    final Bitmap b = bitmap;
                    Dispatch.getInstance().postByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            // The height keeps the bitmap's aspect ratio. For example, with a
                            // width of 1080 and a 600x300 bitmap, 1080*300 = 324000, divided by
                            // 600.0 gives a height of 540.
                            if (adParam.w == 0) {
                                adParam.w = CommonUtils.getScreenWidth(getContext());
                            }
                            layoutParams.width = adParam.w;
                            layoutParams.height = (int) (layoutParams.width * b.getHeight() / (b.getWidth() * 1.0f));
                            imageView.setLayoutParams(layoutParams);
                            imageView.setImageBitmap(b);
                            if (listener != null) {
                                listener.onImageLoaded(b);
                            }
                        }
                    });
                } else {
                    onFailureImpl(dataSource);
                }
            }

            @Override
            public void onFailureImpl(DataSource source) {
                Logging.d("advert", "广告图片加载失败");
                if (listener != null) {
                    listener.onImageLoadFailed();
                }
            }
        }, CallerThreadExecutor.getInstance());

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources())
                        .setFadeDuration(300)
                        .setProgressBarImage(new ProgressBarDrawable());

        ((PipelineDraweeController) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setOldController(DraweeHolder.create(builder.build(), getContext()).getController()))
                .setImageRequest(imageRequest))
                .build()).onAttach();
    }

    private void startCountdown() {
        Logging.d("advert", "广告倒计时" + countdownSeconds + "秒开始");
        if (countDownTimer == null) {
            // Runs one second longer than countdownSeconds. For example, 3 gives a 4000 ms timer
            // with 1000 ms ticks, so the label can step down toward 0 before onFinish.
            countDownTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logging.d("advert", "广告倒计时中，" + millisUntilFinished + "ms");
                    // The ticks use up countdownSeconds itself. After a detach and reattach, the
                    // reused timer's label continues from the reduced value rather than the value
                    // set by setCountdown, and it stops changing once the value falls below zero.
                    if (countdownSeconds >= 0) {
                        skipButton.setText(getContext().getString(R.string.count_time, countdownSeconds));
                        countdownSeconds--;
                    }
                }

                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCountdownFinished();
                    }
                    if (autoSkipOnFinish) {
                        dismiss();
                    }
                    Logging.d("advert", "广告倒计时结束");
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * The timer is cancelled first, so onFinish cannot fire during the animation. Nothing is
     * animated unless the view is currently VISIBLE. Setting GONE at the end of the animation
     * triggers onVisibilityChanged, which calls onHidden.
     */
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        if (getVisibility() == View.VISIBLE) {
            AnimationSet sets = new AnimationSet(true);
            sets.addAnimation(alpha);
            sets.addAnimation(scale);
            alpha.setInterpolator(new AccelerateInterpolator());
            sets.setDuration(500);
            sets.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(sets);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttached and the countdown start only if the view is visible at the moment it is
        // attached.
        if (listener != null && getVisibility() == VISIBLE) {
            listener.onAttached();
        }
        if (getVisibility() == VISIBLE && countdownEnabled) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (listener != null && getVisibility() == VISIBLE) {
            listener.onHidden();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to this view's own visibility changes, not its ancestors'. Any non-visible
        // state, including INVISIBLE, reports onHidden.
        if (this == changedView && visibility != VISIBLE) {
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Private; it is only switched on through setCountdown.
     */
    private void setSkipVisible(boolean visible) {
        skipButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTagViewText(String text) {
        tagView.setText(text);
    }

    /**
     * @param resId 资源ID
     * @deprecated use {@link #setTagViewText(String)} and pass text in parameter
     */
    @Deprecated
    public void setTagViewText(int resId) {
        tagView.setText(resId);
    }

    public void setCloseButtonText(int resId) {
        closeButton.setText(resId);
    }

    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    public interface AdViewListener {

        /**
         * 广告图片加载失败时调用
         */
        void onImageLoadFailed();

        /**
         * 广告图片加载完成时调用
         *
         * @param bitmap 加载完成时的图片
         */
        void onImageLoaded(Bitmap bitmap);

        /**
         * view被附着到window上时调用
         */
        void onAttached();


        /**
         * 广告View在触屏事件中被点击回调
         */
        void onAdTouched();

        /**
         * 点击关闭按钮时
         */
        void onCloseClicked();

        /**
         * view隐藏时调用
         */
        void onHidden();

        /**
         * 倒计时结束回调
         */
        void onCountdownFinished();
    }

}
