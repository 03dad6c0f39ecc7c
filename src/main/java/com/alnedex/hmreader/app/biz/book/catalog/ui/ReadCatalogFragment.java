/*
 * Hosts a tabbed reader panel with a bookmark page and a catalog page, or only a catalog page for
 * type 5 books. The book and the source string travel in the fragment arguments, while newInstance
 * sets the three listeners directly on the instance. onViewCreated reads the arguments and then
 * builds the pager. The adapter records each page fragment it instantiates in fragments.
 * loadCatalog, refreshCatalogItems and refreshBookmarks forward reloads to those recorded pages,
 * filtered by page class.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.lab.skin.SkinManager;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.ScreenCompat;
import com.iflytek.lab.widget.tablayout.XTabLayout;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.BookCatalogFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogFragmentBase;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.CatalogPageFragment;
import com.alnedex.hmreader.app.biz.book.catalog2.fragment.WebCatalogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录+书签Fragment
 */

public class ReadCatalogFragment extends CatalogFragmentBase {

    /**
     * Read from the arguments in onViewCreated; setupViewPager and createFragment dereference it,
     * so it must be set before either runs.
     */
    private IBook book;
    /**
     * Value of the "from" argument, passed on only to CatalogPageFragment pages.
     */
    private String source;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled by the pager adapter's instantiateItem as pages are created or restored, so it is
     * empty until the pager has built its pages and loadCatalog before that does nothing.
     */
    private List<CatalogFragmentBase> fragments = new ArrayList<>();
    /**
     * Handed to the bookmark page built by createDefaultFragment.
     */
    private BookmarkCatalogFragment.OnPositionSelectedListener itemListener;
    /**
     * Handed to CatalogPageFragment and BookCatalogFragment pages; the WebCatalogFragment built
     * for type 5 gets none.
     */
    private CatalogPageFragment.PageSelectListener catalogListener;
    /**
     * Told once the adapter is set, before the default page is selected and the tabs are linked.
     */
    private ViewPagerListener viewPagerListener;

    public interface ViewPagerListener {
        void onViewPagerReady(ViewPager viewPager);
    }

    /**
     * The framework recreates fragments through a public no-argument constructor; newInstance is
     * what sets the arguments and listeners.
     */
    public ReadCatalogFragment() {

    }

    /**
     * Stores the book as a Serializable under "book" and the source under "from"; the listeners
     * are kept only as fields, not in the Bundle.
     */
    public static ReadCatalogFragment newInstance(IBook book, String from, CatalogPageFragment.PageSelectListener catalogListener, BookmarkCatalogFragment.OnPositionSelectedListener itemListener, ViewPagerListener viewPagerListener) {
        ReadCatalogFragment fragment = new ReadCatalogFragment();
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        args.putString("from", from);
        fragment.setArguments(args);
        fragment.catalogListener = catalogListener;
        fragment.itemListener = itemListener;
        fragment.viewPagerListener = viewPagerListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_catalog_and_bookmark_for_read, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before setupViewPager, which uses book at once for the page count.
        book = (IBook) getArguments().getSerializable("book");
        source = getArguments().getString("from");
        tabLayout = (XTabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        setupViewPager();
        // Applied after the pager is set up, to the whole inflated view.
        SkinManager.getInstance().applySkin(view, true);
    }

    /**
     * Reloads every page created so far, of any type; before the pager has instantiated pages the
     * list is empty and nothing happens.
     */
    @Override
    public void loadCatalog() {
        if (!ListUtils.isEmpty(fragments)) {
            for (CatalogFragmentBase fragment : fragments) {
                fragment.loadCatalog();
            }
        }
    }

    /**
     * Reloads only pages of type CatalogPageFragment or BookCatalogFragment; a WebCatalogFragment
     * and the bookmark page are left alone.
     */
    public void refreshCatalogItems() {
        if (!ListUtils.isEmpty(fragments)) {
            for (CatalogFragmentBase fragment : fragments) {
                if (fragment instanceof CatalogPageFragment || fragment instanceof BookCatalogFragment) {
                    fragment.loadCatalog();
                }
            }
        }
    }

    /**
     * Reloads only the bookmark page, which exists only when the pager has two pages.
     */
    public void refreshBookmarks() {
        if (!ListUtils.isEmpty(fragments)) {
            for (CatalogFragmentBase fragment : fragments) {
                if (fragment instanceof BookmarkCatalogFragment) {
                    fragment.loadCatalog();
                }
            }
        }
    }


    /**
     * Builds the adapter and links the tabs to the pager. It returns without setting an adapter
     * when the activity is null, finishing or destroyed, or when its intent is null. The destroyed
     * check runs on API 17 and later, where isDestroyed exists. In those cases no pages are
     * created and viewPagerListener is not called.
     */
    void setupViewPager() {
        // Final so the anonymous adapter can read it; it fixes the page count, one page for type 5
        // and two for any other type.
        final int type = book.getType();
        if (type == 5) { //网络书隐藏tab下划线
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            final Intent intent = activity.getIntent();
            if (intent != null) {
                // A copy of the activity intent with the book added as an extra, so
                // BookCatalogFragment and WebCatalogFragment pages get the book while the
                // activity's own intent stays unchanged.
                Intent bIntent = new Intent(intent);
                bIntent.putExtra("book", book);
                final Intent bookIntent = bIntent;
                PagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        CatalogFragmentBase fragment;
                        switch (position) {
                            case 0:
                                // 第一页：只有一页时为目录，否则为书签
                                if (getCount() == 1) {
                                    fragment = createFragment(bookIntent);
                                } else {
                                    fragment = createDefaultFragment();
                                }
                                break;
                            default:
                                // 第二页：目录
                                fragment = createFragment(bookIntent);
                                break;
                        }
                        // createFragment returns null for a book type it does not handle; the null
                        // is still returned.
                        if (fragment != null) {
                            // Notch screens get the status bar shown on the page; other screens
                            // get it hidden.
                            if (ScreenCompat.hasNotch(getContext())) {
                                fragment.showStatusBar();
                            } else {
                                fragment.hideStatusBar();
                            }
                        }
                        return fragment;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Also sees pages restored by the fragment manager without getItem;
                        // each page is listed once.
                        Object item = super.instantiateItem(container, position);
                        if (item instanceof CatalogFragmentBase && !fragments.contains(item)) {
                            fragments.add((CatalogFragmentBase) item);
                        }
                        return item;
                    }

                    @Override
                    public int getCount() {
                        // Example: a type 5 book gives 1, so page 0 is its catalog; a type 1 book
                        // gives 2, with bookmarks at 0 and the catalog at 1.
                        return type == 5 ? 1 : 2;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        String title;
                        switch (position) {
                            case 0:
                                // Titles follow the same rule as getItem, so each tab label
                                // matches its page.
                                if (getCount() == 1) {
                                    title = getString(R.string.catalog);
                                } else {
                                    title = getString(R.string.bookmark);
                                }
                                break;
                            default:
                                title = getString(R.string.catalog);
                                break;
                        }

                        return title;
                    }
                };
                viewPager.setAdapter(adapter);
                if (viewPagerListener != null) {
                    viewPagerListener.onViewPagerReady(viewPager);
                }
                // 默认选中目录
                if (adapter.getCount() == 2) {
                    // With two pages the last index, 1, is the catalog; with one page index 0 is
                    // already current.
                    viewPager.setCurrentItem(adapter.getCount() - 1);
                }
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    /**
     * 按书籍类型创建目录页
     */
    private CatalogFragmentBase createFragment(Intent intent) {
        // Stays null for any type outside 1 to 5.
        CatalogFragmentBase fragment = null;
        switch (book.getType()) {
            case 1:
            case 2:
                // Types 1 and 2 get a page built from the book itself, the source and the log
                // bundle.
                fragment = CatalogPageFragment.newInstance(book, source, getLogBundle(), catalogListener);
                break;
            case 3:
            case 4:
                // Types 3 and 4 get a page built from the copied intent that carries the book.
                fragment = BookCatalogFragment.newInstance(intent, true, catalogListener);
                break;
            case 5:
                // Type 5 also gets the intent, and the book is cast to WebBook, so a type 5 book
                // that is not a WebBook throws ClassCastException here.
                fragment = WebCatalogFragment.newInstance(intent, (WebBook) book, true);
                break;
        }
        return fragment;
    }

    private CatalogFragmentBase createDefaultFragment() {
        // The bookmark page; its item selections go to itemListener.
        return BookmarkCatalogFragment.newInstance(book, getLogBundle(), itemListener);
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_CATALOG_TEXT";
    }
}
