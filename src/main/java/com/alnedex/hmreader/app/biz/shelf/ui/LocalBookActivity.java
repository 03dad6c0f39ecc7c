/*
 * Hosts a two-page pager for picking local book files, with a scan page at index 0 and a
 * directory-browsing page at index 1, both created in initData before the pager is wired. A shared
 * bottom bar (select-all and add-to-shelf) and a sort header act on whichever fragment currentPage
 * points at, casting list entries by index, so the order in initData must match every switch on
 * currentPage. setSelectAllAndAddShelfState and setAddToShelf are public so the bar can be
 * recomputed from the current fragment's counts. sortType lives here and is handed to the scan
 * fragment on each sort choice, and destroying the activity clears LocalBookItemCache.
 */
package com.alnedex.hmreader.app.biz.shelf.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.lab.widget.MyFragmentPagerAdapter;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.shelf.ShelfPreferences;
import com.alnedex.hmreader.app.biz.shelf.repository.cache.LocalBookItemCache;

import java.util.ArrayList;
import java.util.List;

public class LocalBookActivity extends HMBaseActivity implements View.OnClickListener,PopupMenu.OnMenuItemClickListener{

    private ImageView backImage;
    private PopupWindow sortPopup;
    private LinearLayout sortLayout;
    private LinearLayout bottomSelectLayout;
    private View tipLayout;
    private View closeTipView;
    private TextView sortTypeName;
    private ImageView sortImage;
    /**
     * Sort mode: 0 is time, 1 is name and 2 is size, as mapped in setSortViewStatus and the click
     * handlers; it starts at 0, so the header first shows the time label.
     */
    private int sortType;

    private TextView selectAllView;
    private TextView addToShelfView;
    /**
     * Toggle state of the select-all button: true means the label reads cancel and the next tap
     * undoes the selection.
     */
    private boolean allSelected;


    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private ArrayList<String> titles;
    /**
     * Index 0 holds the scan fragment and index 1 the directory fragment; every cast made through
     * currentPage depends on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private LocalBookScanFragment scanFragment;
    private LocalBookDirFragment dirFragment;

    /**
     * Mirrors the pager's selected page; it starts at 0 and is only updated in onPageSelected.
     */
    private int currentPage;

    /**
     * Read from the launch intent in onCreate and passed only to the scan fragment.
     */
    private boolean useDkScanType;
    public static final String USE_DK_SCAN_TYPE = "use.dk.scan.type";

    /**
     * Stores the flag under USE_DK_SCAN_TYPE; an intent without the extra reads back as false in
     * onCreate.
     */
    public static void start(Context context, boolean useDkScanType) {
        Intent intent = new Intent(context, LocalBookActivity.class);
        intent.putExtra(USE_DK_SCAN_TYPE, useDkScanType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_book);
        useDkScanType = getIntent().getBooleanExtra(USE_DK_SCAN_TYPE, false);
        // initData must run before initViewPager because the adapter is built from the lists it
        // fills, and initViews must run before initViewPager because setSortViewStatus touches the
        // sort views.
        initData();
        initViews();
        initViewPager();
    }

    private void initViews(){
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
            public void onClick(View view) {
                showSortMenu();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        // A limit of 2 keeps both pages of this two-page pager alive, so switching tabs does not
        // tear down either fragment.
        viewPager.setOffscreenPageLimit(2);
        bottomSelectLayout = (LinearLayout) findViewById(R.id.bottom_select_layout);
        selectAllView = (TextView) findViewById(R.id.select_all);
        allSelected = false;
        addToShelfView = (TextView) findViewById(R.id.add_to_shelf);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap selects everything on the current page and flips the label to
                // cancel. The next tap undoes it: the scan page clears its selection, while the
                // directory page refreshes its selection.
                if(!allSelected) {
                    switch (currentPage) {
                        case 0:
                            ((LocalBookScanFragment) fragments.get(currentPage)).selectAll();
                            break;
                        case 1:
                            ((LocalBookDirFragment) fragments.get(currentPage)).selectAll();
                            break;
                    }
                    selectAllView.setText(getString(R.string.cancel));
                    allSelected = true;
                }else {
                    switch (currentPage) {
                        case 0:
                            ((LocalBookScanFragment) fragments.get(currentPage)).clearSelection();
                            break;
                        case 1:
                            ((LocalBookDirFragment) fragments.get(currentPage)).refreshSelection();
                            break;
                    }
                    selectAllView.setText(getString(R.string.select_all));
                    allSelected = false;
                }
            }
        });
        // The add button starts disabled, showing a count of 0, before anything is selected.
        setAddToShelf(0);
        addToShelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch runs the page's import calls and recomputes the bar from the
                // fragment. It then forces the add button back to 0 and disabled, overriding the
                // count just set.
                switch (currentPage) {
                    case 0:
                        ((LocalBookScanFragment) fragments.get(currentPage)).importSelected();
                        ((LocalBookScanFragment) fragments.get(currentPage)).importSelectedBooks();
                        setSelectAllAndAddShelfState();
                        setAddToShelf(0);
                        allSelected = false;
                        break;
                    case 1:
                        ((LocalBookDirFragment) fragments.get(currentPage)).addSelectedToShelf();
                        ((LocalBookDirFragment) fragments.get(currentPage)).importSelectedBooks();
                        setSelectAllAndAddShelfState();
                        setAddToShelf(0);
                        break;
                }
            }
        });
        tipLayout = findViewById(R.id.tip_layout);
        closeTipView = findViewById(R.id.close_tip);
        closeTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal is written asynchronously under close_import_local_book, and the
                // tip is hidden at once without waiting for the write.
                ShelfPreferences.getInstance().putBooleanAsync("close_import_local_book", true);
                tipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On the scan page, select-all is enabled when getBookCount is above 0, and its label keeps
     * cancel only while allSelected is set and books exist. On the directory page, the label and
     * allSelected are always reset, and enabling depends on getSelectableCount. In both cases the
     * add button shows the fragment's selected count; for example, 3 selected gives an enabled
     * button with 3 in its text.
     */
    public void setSelectAllAndAddShelfState(){
        switch (currentPage){
            case 0:
                LocalBookScanFragment scan = (LocalBookScanFragment) fragments.get(currentPage);
                int bookCount = scan.getBookCount();
                if(bookCount<=0){
                    setSelectAllLayoutStatus(false);
                }else{
                    setSelectAllLayoutStatus(true);
                }
                setAddToShelf(scan.getSelectedCount());
                if(!allSelected || bookCount<=0) selectAllView.setText(getString(R.string.select_all));
                else{
                    selectAllView.setText(getString(R.string.cancel));
                }
                break;
            case 1:
                LocalBookDirFragment dir = (LocalBookDirFragment) fragments.get(currentPage);
                if(dir.getSelectableCount()<=0){
                    selectAllView.setText(getString(R.string.select_all));
                    allSelected = false;
                    setSelectAllLayoutStatus(false);
                }else{
                    selectAllView.setText(getString(R.string.select_all));
                    allSelected = false;
                    setSelectAllLayoutStatus(true);
                }
                setAddToShelf(dir.getSelectedCount());
                break;
        }
    }

    private void showSortMenu(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.sort_type, null);
        // A fresh popup is built on every open; the true focusable flag together with
        // outsideTouchable lets a tap outside close it.
        sortPopup = new PopupWindow(view, CommonUtils.dp2px(this, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView sortTime = (TextView) view.findViewById(R.id.sort_menu_time);
        TextView sortName = (TextView) view.findViewById(R.id.sort_menu_name);
        TextView sortSize = (TextView) view.findViewById(R.id.sort_menu_size);
        sortTime.setOnClickListener(this);
        sortName.setOnClickListener(this);
        sortSize.setOnClickListener(this);
        // Color 0 gives a fully transparent background drawable, so the popup's own layout
        // supplies the visible look.
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        sortPopup.setOutsideTouchable(true);
        // Anchored below the sort header, shifted 70dp left and 7dp up from the anchor's
        // bottom-left corner.
        sortPopup.showAsDropDown(sortLayout, -CommonUtils.dp2px(this,70), -CommonUtils.dp2px(this,7));
    }

    @Override
    public void onBackPressed() {
        // On the directory page, back first walks up the folder tree and only closes the activity
        // once getCurrentDir returns null.
        if(currentPage==1){
            LocalBookDirFragment dir = (LocalBookDirFragment) fragments.get(currentPage);
            if(dir.getCurrentDir()==null) {
                finish();
            }else {
                dir.navigateUp();
            }
        }else {
            finish();
        }
    }

    /**
     * A count of 0 or less disables the button, but the count still goes into the label; for
     * example, 0 gives a dimmed button whose text carries 0.
     */
    public void setAddToShelf(int count) {
        if(count<=0){
            setAddToShelfStatus(false);
        }else {
            setAddToShelfStatus(true);
        }
        addToShelfView.setText(getString(R.string.add_to_book_shelf_number, count));
    }

    /**
     * A disabled control is dimmed to half opacity, and re-enabling restores full opacity;
     * setAddToShelfStatus does the same for the add button.
     */
    public void setSelectAllLayoutStatus(boolean enabled){
        if(enabled){
            selectAllView.setEnabled(true);
            ViewUtils.setAlpha(selectAllView, 1);
        }else {
            selectAllView.setEnabled(false);
            ViewUtils.setAlpha(selectAllView, 0.5f);
        }
    }

    public void setAddToShelfStatus(boolean enabled){
        if(enabled){
            addToShelfView.setEnabled(true);
            ViewUtils.setAlpha(addToShelfView, 1);
        }else {
            addToShelfView.setEnabled(false);
            ViewUtils.setAlpha(addToShelfView, 0.5f);
        }
    }

    private void initData() {
        titles = new ArrayList<>();
        titles.add(getString(R.string.local_book_scan_title));
        titles.add(getString(R.string.local_book_dir_title));
        // The scan fragment gets page index 0 and the scan-type flag; the directory fragment takes
        // no arguments.
        scanFragment = LocalBookScanFragment.newInstance(0, useDkScanType);
        dirFragment = LocalBookDirFragment.newInstance();
        fragments.add(scanFragment);
        fragments.add(dirFragment);
    }

    private void initViewPager(){
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(adapter);
        // Tab labels come from the adapter's titles, which are added in the same order as the
        // fragments.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logging.d("qqhu", "选中的页为"+position);
                // currentPage is updated first because the casts below and setSortViewStatus both
                // read it.
                currentPage = position;
                // Every time a page becomes selected, its data is reloaded: the scan list is
                // refreshed and the directory is reread.
                if(position==0){
                        ((LocalBookScanFragment) fragments.get(currentPage)).refresh();
                }else if(position==1){
                    ((LocalBookDirFragment) fragments.get(currentPage)).reloadDirectory();
                }
                setSortViewStatus();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the header once for the starting page 0, before any page-change callback has run.
        setSortViewStatus();
    }

    /**
     * The sort header is shown only on the scan page; elsewhere it is INVISIBLE, so it keeps its
     * layout space. A sortType outside 0 to 2 leaves the label text unchanged.
     */
    public void setSortViewStatus(){
        if(currentPage==0){
            sortLayout.setVisibility(View.VISIBLE);
            sortTypeName.setVisibility(View.VISIBLE);
            switch (sortType){
                case 0:
                    sortTypeName.setText(getString(R.string.sort_type_time));
                    break;
                case 1:
                    sortTypeName.setText(getString(R.string.sort_type_name));
                    break;
                case 2:
                    sortTypeName.setText(getString(R.string.sort_type_size));
                    break;
                default:
                    break;
            }
            sortImage.setVisibility(View.VISIBLE);
        }else {
            sortLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.sort_by_time:
                sortType = 0;
                ((LocalBookScanFragment)fragments.get(currentPage)).loadByType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_time));
                break;
            case R.id.sort_by_file_name:
                sortType = 1;
                ((LocalBookScanFragment)fragments.get(currentPage)).loadByType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_name));
                break;
            case R.id.sort_by_file_size:
                sortType = 2;
                ((LocalBookScanFragment)fragments.get(currentPage)).loadByType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_size));
                break;
            default:
                break;
        }
        // Returning true marks the menu click as handled for every item id, including unknown
        // ones.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The time and name choices cast straight to the scan fragment. The size choice checks
        // instanceof first and leaves the popup open when the current page is not the scan
        // fragment.
        switch (view.getId()){
            case R.id.sort_menu_time:
                sortType = 0;
                ((LocalBookScanFragment)fragments.get(currentPage)).loadByType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_time));
                sortPopup.dismiss();
                break;
            case R.id.sort_menu_name:
                sortType = 1;
                ((LocalBookScanFragment)fragments.get(currentPage)).loadByType(sortType);
                sortTypeName.setText(getString(R.string.sort_type_name));
                sortPopup.dismiss();
                break;
            case R.id.sort_menu_size:
                Fragment fragment = fragments.get(currentPage);
                if(fragment instanceof LocalBookScanFragment) {
                    sortType = 2;
                    ((LocalBookScanFragment)fragment).loadByType(sortType);
                    sortTypeName.setText(getString(R.string.sort_type_size));
                    sortPopup.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared after super.onDestroy has dispatched destruction to the hosted
        // fragments.
        LocalBookItemCache.clearCache();
    }
}
