/*
 * Hosts a BrowserFragment that shows the page for a url and title passed as extras; every start
 * helper targets HMWebViewActivity_, which reads those extras into the fields and calls setView
 * once the layout is set. Each touch on the browser content decides whether the pull-to-refresh
 * wrapper or a horizontally scrolling region of the page gets the gesture. Share events are
 * received between setView and onDestroy, and a successful share hands off to OppActLauncher;
 * onResume reports a book open when a page id is present.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.eventbus.EventType;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.PullToRefreshView.PullToRefreshProgressWebView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.base.TaskJumper;
import com.alnedex.hmreader.app.biz.book.report.BookOpenStat;
import com.alnedex.hmreader.app.biz.oppact.launch.OppActLauncher;
import com.alnedex.hmreader.app.biz.share.ShareStateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HMWebViewActivity extends HMBaseActivity implements View.OnTouchListener {

    private BrowserFragment browserFragment;
    String url;
    String title;
    String statistics;
    String pageId;

    public static void start(Context context, String url, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        // Uses the text after the first '=': "list?type=5" gives "PAGE_CATEGORY_5", "a=1&b=2"
        // gives "PAGE_CATEGORY_1&b=2", and a url with no '=' appends the whole url since indexOf
        // returns -1.
        intent.putExtra("statistics", "PAGE_CATEGORY_" + url.substring(url.indexOf("=") + 1));
        if (bundle != null) {
            // Added after url and statistics, so a bundle holding those keys overrides them.
            intent.putExtras(bundle);
        }
        intent.setClass(context, HMWebViewActivity_.class);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String url) {
        // Passes an empty page id, which the next overload pairs with empty statistics.
        HMWebViewActivity.start(context, title, url, "");

    }

    //only for notification
    public static void startFromNotification(Context context, String title, String url) {
        Intent intent = new Intent(context, HMWebViewActivity_.class);
        // NEW_TASK lets a non-Activity context start the screen; no statistics or id extras are
        // set, so those fields stay null.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }



    public static void start(Context context, String title, String url, String pageId) {
        HMWebViewActivity.start(context, title, url, "", pageId);
    }

    public static void start(Context context, String title, String url, String statistics, String pageId) {
        start(context, title, url, statistics, pageId, null);
    }

    public static void start(Context context, String title, String url, String statistics, String pageId, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The bundle goes in before statistics and id, so those two arguments override the bundle
        // while its title or url override the arguments.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("statistics", statistics);
        intent.putExtra("id", pageId);
        intent.setClass(context, HMWebViewActivity_.class);
        context.startActivity(intent);
    }

    public static void startActivityForTask(Context context, TaskJumper taskJumper, final ResultHandler resultHandler, String title, String url, String statistics, String pageId, Bundle bundle) {
        Intent intent = new Intent(context, HMWebViewActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("statistics", statistics);
        intent.putExtra("id", pageId);
        intent.setClass(context, HMWebViewActivity_.class);
        // Same request code 1024 as the feedback screen; the outcome goes through taskJumper.
        taskJumper.jumpForTask(1024, intent, resultHandler);
    }

    public void setView() {
        setTitle(title);
        // After re-creation the fragment manager has already restored the fragment, so a second
        // one is added only when none is found.
        browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (browserFragment == null) {
            browserFragment = BrowserFragment.newInstance(title, url, pageId, statistics, getLogBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commit();
        }
        browserFragment.setOnTouchListener(this);
        // Paired with the unregister in onDestroy.
        EventBusManager.register(this, EventType.SHARE);
    }


    @Override
    public String getStatisticsPageName() {
        return statistics;
    }

    @Override
    public String getStatisticsPageName2() {
        // Returns null until setView has found or created the fragment.
        if (browserFragment != null) {
            return browserFragment.getStatisticsPageName2();
        }
        return null;
    }

    public Bundle getBundleInfo() {
        return getLogBundle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every path returns false, so the touch still reaches the view; this only adjusts the
        // refresh wrapper.
        if (browserFragment == null)
            return false;
        PullToRefreshProgressWebView swipeRefreshLayout = browserFragment.getSwipeRefreshLayout();
        if (swipeRefreshLayout == null)
            return false;
        // Pull refresh stays as the page set it: off only once the page has called disablePTR.
        swipeRefreshLayout.setPullRefreshEnabled(browserFragment.refreshWebView);
        // The touch is placed in content coordinates before CommonUtils.px2dp converts it: scrollY
        // 300 plus touch y 100 gives 400 pixels.
        float top = v.getScrollY();
        float y = top + event.getY();
        float dpPress = CommonUtils.px2dp(this, y);
        boolean eventIntercepted = browserFragment.isPositionInHorizontalScrollRect(0.0f, dpPress);
        // Outside a horizontal region the wrapper regains the gesture; if the previous gesture had
        // been claimed, the DOWN event is replayed so the wrapper restarts interception from the
        // start.
        if (!eventIntercepted)
        {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false); // 重新允许父控件截获事件
                swipeRefreshLayout.setEnabled(true);
                if (browserFragment.isEventInterceptByViewPager() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    swipeRefreshLayout.onInterceptTouchEvent(event); // 让父类重新截获Down事件。（子View通知父View重新截获事件的方法）
                }
                browserFragment.setEventInterceptByViewPager(false);
            }
        } else {
            // Inside a horizontal region the gesture is claimed, the wrapper may not intercept,
            // any pull in progress is closed and refresh is disabled until a touch lands outside.
            browserFragment.setEventInterceptByViewPager(true);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(true); // 禁止父控件截获事件
                swipeRefreshLayout.onPullDownRefreshComplete(); //这里一定要关闭
                swipeRefreshLayout.setEnabled(false);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start overloads default the page id to "", so only callers passing one report an
        // open.
        if (!StringUtils.isEmpty(pageId)) {
            BookOpenStat.reportBookOpen(getPagePath(), getLogBundle());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in setView so share events stop once the screen is destroyed.
        EventBusManager.unregister(this, EventType.SHARE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveShareResultEvent(final ShareStateEvent event) {
        Logging.d("xiaoming", "xiaoming result = " + event.state);
        if (event.state == 1) { //分享成功
            OppActLauncher.show(this, 10, getPagePath(), getIntent(), null);
        }
    }

}
