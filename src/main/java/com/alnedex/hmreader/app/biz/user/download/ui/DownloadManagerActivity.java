/*
 * Hosts the download manager screen: two tabs, downloaded and downloading, in a ViewPager, plus a
 * line showing storage use. On create it listens for external media being unmounted and starts
 * DownloadService when on Wi-Fi. The view fields are filled in by DownloadManagerActivity_ after
 * the layout is set, and that subclass is what calls setupViewPager and refreshCapacity, so both
 * rely on those fields being bound.
 */
package com.alnedex.hmreader.app.biz.user.download.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Menu;
import android.widget.TextView;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.common.download.DownloadService;

import java.io.File;

public class DownloadManagerActivity extends HMBaseActivity {

    /**
     * Filled by DownloadManagerActivity_ in onViewChanged.
     */
    XTabLayout tabLayout;

    ViewPager viewPager;

    TextView capacityView;

    /**
     * Media broadcasts carry a file: data URI, which is why the filter below adds the file scheme;
     * each one posts message 0 to handler.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(0);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * start activity
     */
    public static void start(Context context) {
        // Launches the DownloadManagerActivity_ subclass, which sets the layout and binds views; a
        // context that is not an Activity has no task to join, so NEW_TASK is added.
        Intent intent = new Intent(context, DownloadManagerActivity_.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(receiver, filter);
        // The download service is started here only when connected to Wi-Fi.
        if (IflyHelper.isWifiConnect(this)) {
            startService(new Intent(this, DownloadService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Entry point for the audio-length broadcast handled in DownloadManagerActivity_; the length
     * is treated as a byte count by Formatter.
     */
    void refreshCapacity(int audioLength) {
        showCapacity(audioLength);
    }

    void setupViewPager() {
        // With two pages and a limit of 1, the page beside the current one is kept alive, so both
        // tabs stay created.
        this.viewPager.setOffscreenPageLimit(1);
        DownloadPagerAdapter adapter = new DownloadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    class DownloadPagerAdapter extends FragmentPagerAdapter {

        DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions 0 and 1 exist; getCount keeps the pager from asking for others, which
            // would yield null.
            switch (position) {
                case 0:
                    fragment = DownloadArchiveFragment.newInstance();
                    break;

                case 1:
                    fragment = new DownloadFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.downloaded);
                    break;

                case 1:
                    title = getString(R.string.downloading);
                    break;
            }
            return title;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows free space with an audio size of 0 until a length broadcast arrives.
        showCapacity(0);
    }

    @Override
    public void onPause() {
        // Drop pending messages so none are handled while paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * When the storage state equals "mounted", shows the formatted audio size next to the free
     * space on that volume; any other state shows an unavailable message.
     */
    private void showCapacity(int audioLength) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            File file = Environment.getExternalStorageDirectory();
            String path = file.getAbsolutePath();
            String availableSize = FileUtils.getVolumeAvailableSizeStr(path);
            String audioCapacity = Formatter.formatFileSize(IflyApplication.getApp(), audioLength);
            capacityView.setText(getString(R.string.sdcard_capacity, "", audioCapacity, availableSize));
        } else {
            capacityView.setText(R.string.sdcard_unavailable);
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_DOWNLOAD";
    }
}
