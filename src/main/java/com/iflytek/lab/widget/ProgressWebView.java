/*
 * Adds a horizontal ProgressBar as a child of the web view and installs its own WebChromeClient.
 * That client moves the bar with each progress report and hides it at 100 or when display is off.
 * It passes progress, title and icons on to the listener when one is set.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A web view with a thin progress bar along its top while a page loads; the page's title, icon
 * and progress go to the page info listener.
 */
public class ProgressWebView extends WebView {

    public interface IOnReceivedPageInfoListener {
        void onReceivedTitle(WebView view, String title);

        void onReceivedIcon(WebView view, Bitmap icon);

        void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);

        void onProgressChanged(WebView view, int newProgress);
    }

    /**
     * Created before the client is set, so the progress callback can always reach it.
     */
    private final ProgressBar mProgressBar;
    private boolean mShowProgress = true;
    private IOnReceivedPageInfoListener mPageInfoListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // Fills the width, with a height of 3 dp in pixels, e.g. 9 px at density 3.
        addView(mProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density)));
        // A WebChromeClient set later replaces this one, and the bar and the listener then stop
        // getting updates.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows only while progress is below 100 and display is on. After it hides
                // at 100, the next report below 100 brings it back.
                mProgressBar.setVisibility(mShowProgress && newProgress < 100 ? VISIBLE : GONE);
                if (mPageInfoListener != null) {
                    mPageInfoListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mPageInfoListener != null) {
                    mPageInfoListener.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (mPageInfoListener != null) {
                    mPageInfoListener.onReceivedIcon(view, icon);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                if (mPageInfoListener != null) {
                    mPageInfoListener.onReceivedTouchIconUrl(view, url, precomposed);
                }
            }
        });
    }

    /**
     * Turning display off hides the bar at once. Turning it on shows the bar only from the next
     * progress report below 100.
     */
    public void setShowProgress(boolean showProgress) {
        mShowProgress = showProgress;
        if (!showProgress) {
            mProgressBar.setVisibility(GONE);
        }
    }

    public void setOnPageInfoReceiver(IOnReceivedPageInfoListener listener) {
        mPageInfoListener = listener;
    }
}
