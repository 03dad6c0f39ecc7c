/*
 * Shows account records as three tabbed pages. start launches ConsumeRecordActivity_ with the
 * wanted page index as the "page" extra. afterViews builds a pager adapter that makes one fragment
 * per position, ties the tab bar to the pager and opens the requested page. afterViews relies on
 * viewPager and tabLayout being assigned before it runs, since nothing in this class sets them.
 */
package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;

/**
 * 账户记录：充值记录、赠送记录和消费记录三页；视图由 ConsumeRecordActivity_ 绑定。
 */
public class PayBaseActivity extends HMBaseActivity {

    /**
     * Order must match the positions in getItem, and the array length sets the page count.
     */
    private static final int[] TITLES = {R.string.recharge_record, R.string.gift_record, R.string.consume_record};

    ViewPager viewPager;
    XTabLayout tabLayout;
    LinearLayout consumeTabLayout;

    /**
     * page: 0 recharge records, 1 gift records, 2 consume records.
     */
    public static void start(Context context, int page) {
        Intent intent = new Intent(context, ConsumeRecordActivity_.class);
        // An index past the last page is clamped by ViewPager.setCurrentItem, so 5 opens the
        // consume page.
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    void afterViews() {
        setTitle(getString(R.string.account_record));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 share RechargeRecordFragment with arguments 2 and 1. Every
                // other position, here only 2, gets OrderRecordFragment with 0.
                switch (position) {
                    case 0:
                        return RechargeRecordFragment.newInstance(2);
                    case 1:
                        return RechargeRecordFragment.newInstance(1);
                    default:
                        return OrderRecordFragment.newInstance(0);
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        // Runs after setAdapter so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // With no extra this falls back to page 0, the recharge records.
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ACCOUNT_RECORD";
    }
}
