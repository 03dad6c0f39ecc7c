/*
 * Turns a ViewPager into an auto-playing banner. A weakly referenced Handler posts a delayed
 * message that advances one page and then re-posts itself, so pages change every mTimerDelay
 * milliseconds. A page-change listener installed by the constructors stops that chain while the
 * user drags and restarts it when scrolling goes idle, unless an IBannerAutoPlayController vetoes
 * it. The same listener forwards the selected position to an IBannerIndicatorFactory. setAdapter,
 * attach and detach, and visibility changes start or stop the same handler, with getRealCount
 * deciding whether there is more than one page to rotate.
 */
package com.iflytek.lab.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.iflytek.lab.util.Logging;

import java.lang.ref.WeakReference;

/**
 * 这个类的功能包括：
 * <ol>
 * <li>每隔指定时间向右滚动一页</li>
 * <li>当前页面拖动期间停止滚动，操作结束的时候会再恢复滚动</li>
 * </ol>
 */
public class BannerViewPager extends ViewPager {
    private static final String TAG = "BannerViewPager";

    /**
     * Driven by this pager: setAdapter calls createIndicator with the real page count when it
     * exceeds 1 and destroyIndicator otherwise, and setCurrentIndicator receives the selected
     * position reduced modulo the real count.
     */
    public interface IBannerIndicatorFactory {
        void createIndicator(int count);

        void destroyIndicator();

        void setCurrentIndicator(int index);
    }

    public interface IBannerAutoPlayController {
        /**
         * 当拖动页面结束，滚动状态变成{@code ViewPager#SCROLL_STATE_IDLE}时调用，
         * 如果返回{@code true}，则自动播放会继续。
         *
         * @return 返回true则自动播放会继续
         */
        boolean shouldStartWhenPageScrollStateIsIdle();
    }

    /**
     * Lets an adapter report more pages from getCount than it has distinct items. The real count
     * drives the indicator index and the more-than-one-page checks, while getCount bounds the wrap
     * in smoothToNextPage.
     */
    public abstract static class InfinitePagerAdapter extends PagerAdapter {
        public abstract int getRealCount();
    }

    private IBannerIndicatorFactory mIndicatorFactory;
    private IBannerAutoPlayController mAutoPlayController;
    private AutoPlayHandler mPlayHandler = new AutoPlayHandler(this);
    private int mTimerDelay = 5000;

    private void init() {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mIndicatorFactory != null) {
                    int realCount = getRealCount();
                    // Maps the pager position to a real item, e.g. with 3 real items position 7
                    // gives indicator 1. A zero real count passes the position through unchanged
                    // and avoids a division by zero.
                    mIndicatorFactory.setCurrentIndicator(realCount > 0 ? position % realCount : position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING matches neither branch. The smooth scroll that auto-play starts also
                // ends here in IDLE, where start does nothing because the handler is still marked
                // running.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 操作结束，重新开始自动播放
                    if (mAutoPlayController != null) {
                        if (mAutoPlayController.shouldStartWhenPageScrollStateIsIdle()) {
                            mPlayHandler.start(mTimerDelay);
                        }
                    } else {
                        mPlayHandler.start(mTimerDelay);
                    }
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 正在拖动的时候要停止消息
                    mPlayHandler.stop();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Counted after super.setAdapter so the new adapter is measured. With 0 or 1 real items
        // there is nothing to rotate, so the timer stops and the indicator is removed. If the
        // timer is already running, start does nothing and the pending turn keeps its time.
        int imageCount = getRealCount();
        if (imageCount > 1) {
            mPlayHandler.start(mTimerDelay);
            if (mIndicatorFactory != null) {
                mIndicatorFactory.createIndicator(imageCount);
            }
        } else {
            mPlayHandler.stop();
            if (mIndicatorFactory != null) {
                mIndicatorFactory.destroyIndicator();
            }
        }
    }

    private static class AutoPlayHandler extends Handler {
        /**
         * 请求下个页面的消息
         */
        public static final int MSG_NEXT_PAGE = 1;

        /**
         * Weak so that a queued message does not keep the view alive; once the view is collected,
         * the message is dropped and the chain ends.
         */
        private final WeakReference<BannerViewPager> mRef;
        private int mDelay;
        /**
         * Guards start so that repeated calls never queue a second MSG_NEXT_PAGE chain. stop
         * resets it and removes every queued message.
         */
        private boolean mIsRunning = false;

        private AutoPlayHandler(BannerViewPager banner) {
            mRef = new WeakReference<>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerViewPager banner = mRef.get();
            if (banner == null) {
                return;
            }
            switch (msg.what) {
                case MSG_NEXT_PAGE:
                    banner.smoothToNextPage();
                    // 请求下一个消息
                    sendEmptyMessageDelayed(MSG_NEXT_PAGE, mDelay);
                    break;
            }
        }

        /* package */
        void start(int delay) {
            if (!mIsRunning) {
                Logging.d(TAG, "开始自动播放");
                mIsRunning = true;
                mDelay = delay;
                sendEmptyMessageDelayed(MSG_NEXT_PAGE, mDelay);
            }
        }

        /* package */
        void stop() {
            if (mIsRunning) {
                Logging.d(TAG, "停止自动播放");
                mIsRunning = false;
                removeCallbacksAndMessages(null);
            }
        }
    }

    public void smoothToNextPage() {
        int imageCount = getRealCount();
        // getRealCount returns 0 when there is no adapter, so getAdapter() is non-null past this
        // check.
        if (imageCount > 1) {
            int index = this.getCurrentItem() + 1;
            // Wraps to the first item after the last page, e.g. with 3 items the current item
            // 2 goes to 0. With an infinite adapter the current item is compared against the
            // adapter's page count.
            this.setCurrentItem(index >= getAdapter().getCount() ? 0 : index, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so no turn runs for a detached view; onAttachedToWindow restarts it when
        // there is more than one real page.
        mPlayHandler.stop();
        Logging.d(TAG, "onDetachedFromWindow, stop timer");
    }

    private void startTimerIfNeeded() {
        if (getRealCount() > 1) {
            mPlayHandler.start(mTimerDelay);
        }
    }

    public int getRealCount() {
        final PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }

        int imageCount;
        // For an infinite adapter, the distinct item count is used instead of getCount, which can
        // be larger.
        if (adapter instanceof BannerViewPager.InfinitePagerAdapter) {
            imageCount = ((BannerViewPager.InfinitePagerAdapter) adapter).getRealCount();
        } else {
            imageCount = adapter.getCount();
        }
        return imageCount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTimerIfNeeded();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    /**
     * 设置指示器创建工厂，设置adapter时如果数据内容数量大于1，
     * 调用 {@code IBannerIndicatorFactory#createIndicator()}，
     * 否则调用 {@code IBannerIndicatorFactory#destroyIndicator()}
     *
     * @param indicatorFactory 要设置的指示器工厂，{@code null}表示不设置指示器工厂
     */
    public void setIndicatorFactory(IBannerIndicatorFactory indicatorFactory) {
        mIndicatorFactory = indicatorFactory;
    }

    /**
     * 设置自动播放控制器，在Page滚动状态变成{@code SCROLL_STATE_IDLE}时
     * {@link BannerViewPager.IBannerAutoPlayController#shouldStartWhenPageScrollStateIsIdle()}
     * 会被调用，返回true，则自动播放会继续，否则不会继续
     *
     * @param autoPlayController 控制自动播放的Controller
     */
    public void setAutoPlayController(IBannerAutoPlayController autoPlayController) {
        mAutoPlayController = autoPlayController;
    }

    /**
     * 配置自动播放器，停止当前正在播放的自动播放，下次自动播放会等delay时间之后才开始切换页面
     *
     * @param delay 自动播放的每页间隔，单位毫秒，每页在{@link BannerViewPager#smoothToNextPage()}
     *              被调用的时候切换
     */
    public void setTimerDelay(int delay) {
        // Ignores non-positive or unchanged values. Stopping first matters because start does
        // nothing while running, so the new delay would otherwise not take effect. E.g. changing
        // 5000 to 3000 clears the pending turn and, with more than one page, schedules the next
        // turn 3000 ms out.
        if (delay > 0 && mTimerDelay != delay) {
            mPlayHandler.stop();
            mTimerDelay = delay;
            startTimerIfNeeded();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startTimerIfNeeded();
        } else {
            mPlayHandler.stop();
        }
    }

    public void stopAutoPlay() {
        if (mPlayHandler != null) {
            mPlayHandler.stop();
        }
    }

    /**
     * Unlike startTimerIfNeeded, this starts without checking the real page count.
     */
    public void startAutoPlay() {
        if (mPlayHandler != null) {
            mPlayHandler.start(mTimerDelay);
        }
    }
}
