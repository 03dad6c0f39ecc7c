/*
 * Hosts a BrowserFragment that shows a recommendation page and closes on a rightward swipe.
 * start() packs the URL, the recommendation and any log extras into an Intent aimed at the
 * BookRecommendationActivity_ subclass. That subclass reads those extras back into title, url,
 * statisticsPageName and recommendation before setView runs. Every touch passes through
 * dispatchTouchEvent, which tracks velocity and measures the drag from the last down point before
 * normal dispatch continues.
 */
package com.alnedex.hmreader.app.biz.book.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;

public class BookRecommendationActivity extends HMBaseActivity {

    public static final String KEY_BOOK_RECOMMENDATION = "bookRecommendation";
    FrameLayout fragment;
    String title;
    String url;
    String statisticsPageName;
    BookRecommendation recommendation;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private VelocityTracker velocityTracker;

    public void setView() {
        setTitle(title);
        // Adds the fragment only when the container is empty. A recreated activity whose fragment
        // manager restored the old fragment then does not stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
            BrowserFragment browserFragment = BrowserFragment.newInstance(title, url, recommendation, getLogBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commit();
        }
    }

    public static void start(Context context, String url, BookRecommendation bookRecommendation, Bundle logBundle) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        // No title extra is set here, so title stays null unless logBundle carries a "title" key.
        // The "url" key and this key match the ones the subclass reads.
        intent.putExtra(KEY_BOOK_RECOMMENDATION, bookRecommendation);
        intent.setClass(context, BookRecommendationActivity_.class);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                resetVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                upX = ev.getRawX();
                upY = ev.getRawY();
                // These are raw-screen deltas since ACTION_DOWN. For example, a down at (50,300)
                // and a move to (200,340) give mx=150 and my=40. That passes the close test when
                // the vertical speed is under 1000.
                int mx = (int) (upX - downX);
                int my = (int) (upY - downY);
                int yVel = computeYVelocity();
                // A mostly horizontal, slow swipe to the right closes the page
                if (mx > 100 && my < 100 && my > -100 && yVel < 1000) {
                    finish();
                }
                break;
            default:
                break;
        }
        // Dispatch continues even after finish() has been requested, because the gesture check
        // never consumes the event.
        return super.dispatchTouchEvent(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void resetVelocityTracker() {
        // Recycled on ACTION_UP, so the next gesture gets a fresh tracker from trackVelocity.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int computeYVelocity() {
        // With units of 1000, getYVelocity reports pixels per second. The absolute value lets the
        // 1000 threshold apply to upward and downward movement alike.
        final int units = 1000;
        velocityTracker.computeCurrentVelocity(units);
        return Math.abs((int) velocityTracker.getYVelocity());
    }

    @Override
    public String getStatisticsPageName() {
        return statisticsPageName;
    }
}
