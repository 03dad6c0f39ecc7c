/*
 * Hosts two pages for picking a local background-audio file in a ViewPager with tabs: a scan page
 * and a directory-browsing page. A sort control is shown only on the scan page. onCreate builds
 * the titles and fragments, then the views, then the pager, and on API 23 and later asks for
 * storage write permission. currentPosition, updated on each page change, chooses which fragment
 * receives sort choices and back presses, and sortType is the sort state handed to the scan
 * fragment. When one page starts a preview, the other page's fragment is told to release its
 * adapter presenter or scan callback.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.MyFragmentPagerAdapter;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.biz.book.backaudio.presenter.BackAudioItemActionHandler;
import com.alnedex.hmreader.app.biz.shelf.repository.cache.LocalBookItemCache;

import java.util.ArrayList;
import java.util.List;

public class LocalBackAudioActivity extends HMBaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, BackAudioItemActionHandler.PreListenListener {

    /**
     * Starts this screen for a result through jumpForTask with request code 1024; a null activity
     * is ignored.
     */
    public static void start(HMBaseActivity activity, ResultHandler handler) {
        if (activity != null) {
            activity.jumpForTask(1024, new Intent(activity, LocalBackAudioActivity.class), handler);
        }
    }

    private ViewPager viewPager;

    private XTabLayout tabLayout;

    /**
     * Index of the selected page, 0 for scan and 1 for directory; it starts at 0 to match the
     * pager's first page.
     */
    private int currentPosition;

    private List<Fragment> fragments = new ArrayList<>();

    private ImageView backImage;

    // 排序方式 0：导入时间；1：名称
    private int sortType;

    private PopupWindow sortPopup;

    private LocalBackAudioScanFragment scanFragment;

    private ImportLocalBackAudioFragment dirFragment;

    // 排序
    private TextView sortTypeName;
    private ImageView sortImage;
    private LinearLayout sortLayout;

    private ArrayList<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_back_audio);
        Intent intent = getIntent();
        // Order matters here: initPager needs the fragments and titles from initData and the pager
        // and sort views from initViews.
        initData();
        initViews();
        initPager();
        requestStoragePermission();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
        sortTypeName = (TextView) findViewById(R.id.sort_type_name);
        sortImage = (ImageView) findViewById(R.id.sort_image);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setSelectAllAndAddShelfState() {
        switch (currentPosition) {
            case 0:
                LocalBackAudioScanFragment scanItem = (LocalBackAudioScanFragment) fragments
                        .get(currentPosition);
                break;
            case 1:
                ImportLocalBackAudioFragment dirItem = (ImportLocalBackAudioFragment) fragments
                        .get(currentPosition);
                break;
        }
    }

    private void showSortPopup() {
        View menuView = LayoutInflater.from(this).inflate(R.layout.back_audio_sort_type, null);
        // The popup is 140 dp wide, focusable and rebuilt on every open. The transparent
        // background and outside-touchable flag let a tap outside dismiss it.
        sortPopup = new PopupWindow(menuView, CommonUtils.dp2px(this, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView sortByTime = (TextView) menuView.findViewById(R.id.sort_menu_time);
        TextView sortByName = (TextView) menuView.findViewById(R.id.sort_menu_name);
        TextView sortBySize = (TextView) menuView.findViewById(R.id.sort_menu_size);
        sortByTime.setOnClickListener(this);
        sortByName.setOnClickListener(this);
        sortBySize.setOnClickListener(this);
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        sortPopup.setOutsideTouchable(true);
        // The offsets shift the popup 70 dp left and 7 dp up from the sort control.
        sortPopup.showAsDropDown(sortLayout, -CommonUtils.dp2px(this, 70), -CommonUtils.dp2px(this, 7));
    }

    @Override
    public void onBackPressed() {
        // On the directory page, back climbs one level at a time until getCurrentDir returns null,
        // then closes the screen; on any other page it closes at once.
        if (currentPosition == 1) {
            ImportLocalBackAudioFragment fragment = (ImportLocalBackAudioFragment) fragments.get
                    (currentPosition);
            if (fragment.getCurrentDir() == null) {
                finish();
            } else {
                fragment.goUpDirectory();
            }
        } else {
            finish();
        }
    }

    private void initData() {
        titles = new ArrayList<>();
        titles.add(getString(R.string.local_book_scan_title));
        titles.add(getString(R.string.local_book_dir_title));
        // The order of the adds fixes the page indexes, scan at 0 and directory at 1, which the
        // casts by currentPosition depend on.
        scanFragment = LocalBackAudioScanFragment.newInstance(0);
        dirFragment = ImportLocalBackAudioFragment.newInstance();
        fragments.add(scanFragment);
        fragments.add(dirFragment);
    }

    private void initPager() {
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logging.d("jzhao", "选中的页为" + position);
                currentPosition = position;
                setSortViewStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Called here for the first page because onPageSelected does not fire for the initial
        // page.
        setSortViewStatus();
    }

    /**
     * The sort control shows only on page 0, with its label taken from sortType. Other pages use
     * INVISIBLE, which keeps the control's space in the layout.
     */
    public void setSortViewStatus() {
        switch (currentPosition) {
            case 0:
                sortLayout.setVisibility(View.VISIBLE);
                sortTypeName.setVisibility(View.VISIBLE);
                switch (sortType) {
                    case 0:
                        sortTypeName.setText(getString(R.string.sort_type_time));
                        break;
                    case 1:
                        sortTypeName.setText(getString(R.string.sort_type_name));
                        break;
                }
                sortImage.setVisibility(View.VISIBLE);
                break;
            default:
                sortLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles the same two choices as onClick but from a PopupMenu. Each case sets sortType,
        // passes it to the fragment at currentPosition cast to the scan fragment, and updates the
        // label.
        switch (item.getItemId()) {
            case R.id.sort_by_time:
                sortType = 0;
                ((LocalBackAudioScanFragment) fragments.get(currentPosition)).setClassifyType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_time));
                break;
            case R.id.sort_by_file_name:
                sortType = 1;
                ((LocalBackAudioScanFragment) fragments.get(currentPosition)).setClassifyType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_name));
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Reached from the sort popup, which opens only from the control shown on page 0, so the
        // fragment at currentPosition is the scan fragment.
        switch (v.getId()) {
            case R.id.sort_menu_time:
                sortType = 0;
                ((LocalBackAudioScanFragment) fragments.get(currentPosition)).setClassifyType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_time));
                sortPopup.dismiss();
                break;
            case R.id.sort_menu_name:
                sortType = 1;
                ((LocalBackAudioScanFragment) fragments.get(currentPosition)).setClassifyType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_name));
                sortPopup.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears LocalBookItemCache once the activity is destroyed.
        LocalBookItemCache.clearCache();
    }

    @Override
    public void onPreListenClicked(Fragment fragment) {
        if(!ListUtils.isEmpty(fragments)){
            for(Fragment item : fragments) {
                if(item != fragment) {
                    if(item instanceof LocalBackAudioScanFragment) {
                        ((LocalBackAudioScanFragment) item).releaseAdapterPresenter();
                    }
                    if(item instanceof ImportLocalBackAudioFragment){
                        ((ImportLocalBackAudioFragment)item).releaseScanCallback();
                    }
                }
            }
        }
    }

    private void requestStoragePermission() {
        // Runtime permission requests exist only from API 23; on older versions the request is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有写的权限
            List<String> permissions = new ArrayList<>();
            int writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                // Request code 0 is the one onRequestPermissionsResult checks for.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the permission again rather than reading grantResults; when it is granted,
        // sortType is applied again to the fragment at currentPosition.
        if (requestCode == 0) {
            //未获得权限则toast提示，否则重新设置排序方式
            int writePermission = ContextCompat.checkSelfPermission(this, android.Manifest
                    .permission.WRITE_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                showToast("获取权限失败");
            } else {
                if (!ListUtils.isEmpty(fragments)) {
                    ((LocalBackAudioScanFragment) fragments.get(currentPosition)).setClassifyType(sortType);
                }
            }
        }
    }
}
