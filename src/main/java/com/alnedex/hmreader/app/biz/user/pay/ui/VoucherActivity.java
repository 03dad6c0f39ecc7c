package com.alnedex.hmreader.app.biz.user.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;

/**
 * 代金券：可用、已用、过期三页，每页一个 VoucherFragment，按 type 1、2、3 查询。
 */
public class VoucherActivity extends HMBaseActivity {

    /**
     * The tab order here must line up with the type numbers that getItem derives from the
     * position.
     */
    private static final int[] TITLES = {R.string.voucher_available, R.string.voucher_used, R.string.voucher_out_of_date};

    public static void start(Context context) {
        context.startActivity(new Intent(context, VoucherActivity.class));
    }

    public static void startFromNotification(Context context) {
        Intent intent = new Intent(context, VoucherActivity.class);
        // Without this flag, starting from a non-Activity context such as a notification handler
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        setTitle(getString(R.string.mine_voucher));
        // These lookups come after setContentView; before it, findViewById returns null.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        XTabLayout tabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it has no fragment stored for a
                // position, so building a fresh instance on each call is expected.
                VoucherFragment fragment = VoucherFragment.newInstance();
                Bundle args = new Bundle();
                // The query type is the position plus one, so the third tab at position 2 gets
                // type 3.
                args.putInt("type", position + 1);
                fragment.setArguments(args);
                return fragment;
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
        // Called after the adapter is set so each tab takes its title from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_VOUCHER";
    }
}
