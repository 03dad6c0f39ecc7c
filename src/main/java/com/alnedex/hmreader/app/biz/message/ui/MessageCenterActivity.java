package com.alnedex.hmreader.app.biz.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.widget.MyFragmentPagerAdapter;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.message.domain.UnreadMessageBundle;
import com.alnedex.hmreader.app.biz.message.report.UnreadStateReporter;
import com.alnedex.hmreader.app.biz.message.stat.MessageStat;
import com.alnedex.hmreader.lib_biz.message.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends HMThemeBaseActivity {
    private List<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles;
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private int currentTab = 0;
    private SparseArray<View> redDots = new SparseArray<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startFromNotification(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_biz_message_activity_message_center);
        initData();
        initViews();
        setupTabs();
        MessageStat.reportPath(getPagePath());
    }

    private void initData() {
        titles = new ArrayList<>();
        titles.add(getString(R.string.lib_biz_message_remind_message));
        titles.add(getString(R.string.lib_biz_message_activity_message));
        MessageListFragment reMindFragment = MessageListFragment.newInstance(0);
        MessageListFragment messageFragment = MessageListFragment.newInstance(1);
        fragments.add(reMindFragment);
        fragments.add(messageFragment);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);

        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                //删除红点
                ((XTabLayout.TabView)((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position)).removeView(redDots.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    private void setupTabs() {
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        //红点
        XTabLayout.TabView remindTab = (XTabLayout.TabView)((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
        remindTab.setOrientation(LinearLayout.HORIZONTAL);
        XTabLayout.TabView messageTab = (XTabLayout.TabView)((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        messageTab.setOrientation(LinearLayout.HORIZONTAL);

        UnreadMessageBundle unreadMessageBundle = ModuleRegistry.getMessageModule().queryUnreadMessageBundle();

        if(unreadMessageBundle != null) {
            if (unreadMessageBundle.unreadCount == 1) {
                currentTab = 1;
            }

            int dp2px = CommonUtils.dp2px(this, 8.0F);
            if(unreadMessageBundle.hasUnreadMessage) {
                //提醒类消息是否有未读
                View redDot = createRedDot(dp2px);
                if(currentTab == 0) {
                    redDot.setVisibility(View.GONE);
                }
                redDots.put(0, redDot);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px, dp2px);
                params.topMargin = dp2px;
                params.gravity = Gravity.TOP;
                remindTab.addView(redDot,params);
            }

            if(unreadMessageBundle.hasUnreadNotice) {
                //通知类是否有未读
                View redDot = createRedDot(dp2px);
                if(currentTab == 1) {
                    redDot.setVisibility(View.GONE);
                }
                redDots.put(1, redDot);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px, dp2px);
                params.topMargin = dp2px;
                params.gravity = Gravity.TOP;
                messageTab.addView(redDot,params);
            }
        }
        viewPager.setCurrentItem(currentTab);
        XTabLayout.Tab tab = tabLayout.getTabAt(currentTab);
        if(tab != null) {
            tab.select();
        }
        new UnreadStateReporter().postUnreadState();
    }

    private View createRedDot(int dp2px) {
        View redDot = new View(this);
        redDot.setLayoutParams(new ViewGroup.LayoutParams(dp2px, dp2px));
        redDot.setBackgroundResource(R.drawable.red_shape);
        return redDot;
    }

}
