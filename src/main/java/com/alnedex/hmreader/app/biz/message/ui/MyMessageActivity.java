/*
 * Shows two message tabs, reminders and activity messages, each a fragment in a ViewPager linked
 * to a tab strip that carries a badge per tab. onCreate reads the starting tab and an optional
 * message id from the intent extras. setupViews then builds the fragments, adapter, badges and
 * page listener, in that order. Fragments send new counts through updateBadge, and selecting a
 * page clears that tab's badge.
 */
package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.widget.LinearLayout;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.BadgeView.Badge;
import com.iflytek.lab.widget.BadgeView.QBadgeView;
import com.iflytek.lab.widget.MyFragmentPagerAdapter;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseActivity;
import com.alnedex.hmreader.app.biz.message.listener.BadgeUpdater;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements BadgeUpdater {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Position of the tab to open with, taken from the "type" extra. It must be 0 or 1, because
     * setupViews calls select on getTabAt for this position.
     */
    private int tabIndex = 0;
    private int messageId = -1;
    /**
     * One badge per tab, kept in tab order so that a tab position indexes its badge directly. The
     * list is created in onCreate before setupViews fills it.
     */
    private ArrayList<Badge> badges;

    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        addFragments();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // With only two pages, a limit of 2 keeps both fragments attached while the other page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Logging.d("MyMessageActivity: ", "i==" + i);
            // Reaches into the tab layout's own children. Its first child is expected to be the
            // strip of tab views, and the i-th child of that strip is the tab that receives a
            // badge.
            LinearLayout tabChild = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
            QBadgeView qBadgeView = new QBadgeView(this);
            Badge badge = qBadgeView.bindTarget(tabChild);
            badges.add(badge);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logging.d("MyMessageActivity: ", "onPageScrolled position: " + position);
                // isAdd is false here, so selecting a page always resets that page's badge to
                // zero.
                updateBadge(false, position, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(tabIndex);
        tabLayout.getTabAt(tabIndex).select();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity. The bundle is
     * copied into the extras only when it is present.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, MyMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void addFragments() {
        Fragment remindMessageFragment = RemindMessageFragment.newInstance(this);
        // -1 means no message id was given.
        if (messageId != -1) {
            // Added to the fragment's own arguments, which hold its message type.
            remindMessageFragment.getArguments().putInt("msgId", messageId);
        }
        fragments.add(remindMessageFragment);

        Fragment activityMessageFragment = ActivityMessageFragment.newInstance(this);
        if (messageId != -1) {
            // Added to the fragment's own arguments, which hold its message type.
            activityMessageFragment.getArguments().putInt("msgId", messageId);
        }
        fragments.add(activityMessageFragment);
    }

    /**
     * Clears the badge when the tab is already selected or isAdd is false; otherwise it shows
     * count at the tab's top end. For example, with tab 0 selected, updateBadge(true, 1, 3) shows
     * 3 on tab 1, and swiping to tab 1 then clears it. Call this only after setupViews, which sets
     * tabLayout and fills badges.
     */
    @Override
    public void updateBadge(boolean isAdd, int tabIndex, int count) {
        if (tabLayout.getSelectedTabPosition() == tabIndex || !isAdd) {
            badges.get(tabIndex).setBadgeNumber(0);
        } else {
            badges.get(tabIndex)
                    .setBadgeNumber(count)
                    .setBadgeGravity(Gravity.TOP | Gravity.END)//设置显示在什么位置
                    .setGravityOffset(46, 10, true)
                    .setShowShadow(false);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        titles = new ArrayList<>();
        titles.add(getString(R.string.remind_message));
        titles.add(getString(R.string.activity_message));
        badges = new ArrayList<>();

        // Extras are optional; without them the activity opens on tab 0 and keeps messageId at -1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tabIndex = bundle.getInt("type");
            messageId = bundle.getInt("msgId");
        }

        setupViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected String getPageTitle() {
        return getString(R.string.message);
    }
}
