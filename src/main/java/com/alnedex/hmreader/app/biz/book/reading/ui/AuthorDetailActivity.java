/*
 * Shows an author's profile page: a collapsing header with the author's name, avatar, summary and
 * background image, above a one-page pager that lists the author's books. Once the views are
 * bound, setView hides or shows the share button, starts loading the author through
 * AuthorInfoLoader and builds the pager. The loader reports back through the AuthorInfoView
 * callbacks, and onLoadAuthorInfoSuccess then fills the header. A listener on the app bar fades
 * the edit layout as the header collapses and tracks the scroll state. setImmersiveStatusBar
 * stretches the header so it draws behind a transparent status bar.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.statusbar.ImmersiveTools;
import com.iflytek.lab.util.CommonUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.Author;
import com.alnedex.hmreader.app.biz.book.reading.support.AuthorInfoLoader;
import com.alnedex.hmreader.app.biz.book.reading.view.AuthorInfoView;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.util.image.ImageLoader;
import com.alnedex.hmreader.common.widget.ArticleViewPager;

import java.util.ArrayList;
import java.util.List;

public class AuthorDetailActivity extends HMBaseActivity implements AuthorInfoView {

    TabLayout tabLayout;
    ArticleViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    RelativeLayout editLayout;
    SimpleDraweeView coverView;
    TextView nameView;
    TextView orderNumView;
    TextView descriptionView;
    AppBarLayout appBarLayout;
    SimpleDraweeView bgView;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView shareButton;

    /**
     * Read from the "authorId" intent extra before setView runs; it is passed to both the loader
     * and the book-list fragment.
     */
    String authorId;

    AuthorInfoLoader presenter;
    /**
     * Stays null until a load succeeds, so shareClick before then passes null to the share module.
     */
    Author author;

    /**
     * Every fragment the adapter creates is appended here.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public static void start(Context context, String authorId) {
        start(context, authorId, null);
    }

    /**
     * The id is written under "authorId" before the caller's bundle is merged, so a bundle holding
     * the same key replaces the id.
     */
    public static void start(Context context, String authorId, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, AuthorDetailActivity_.class);
        intent.putExtra("authorId", authorId);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Needs the views already bound, because it dereferences shareButton, viewPager, tabLayout and
     * appBarLayout.
     */
    public void setView() {
        shareButton.setVisibility(AppConfig.isModuleSupported() ? View.VISIBLE : View.GONE);

        presenter = new AuthorInfoLoader(this);
        presenter.loadAuthorInfo(authorId);
        fillTab();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // AppBarLayout reports 0 when fully expanded and negative offsets as it collapses,
                // so flipping the sign gives the scrolled distance in pixels.
                int offsetAbs = verticalOffset * -1;

                // The fade is scaled against 172 dp. At 86 dp of scroll, alpha is 0.5 and the edit
                // layout is drawn at 0.5 opacity.
                float alpha = offsetAbs / (float) CommonUtils.dp2px(AuthorDetailActivity.this, 172);

                // View.setAlpha exists only from API 11, so older devices get no fade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    editLayout.setAlpha(1 - alpha);
                }

                // Visibility is changed only when the state changes, so repeated offset callbacks
                // inside one state do no extra work.
                if (offsetAbs == 0) {
                    if (scrollState != ScrollState.EXPANDED) {
                        scrollState = ScrollState.EXPANDED;
                        editLayout.setVisibility(View.VISIBLE);
                    }
                } else if (Math.abs(offsetAbs) >= appBarLayout.getTotalScrollRange()) {
                    if (scrollState != ScrollState.COLLAPSED) {
                        scrollState = ScrollState.COLLAPSED;
                        editLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Between the two ends the layout stays visible, and only the alpha above
                    // fades it.
                    if (scrollState != ScrollState.INTERNEDIATE) {
                        if (scrollState == ScrollState.COLLAPSED) {
                        }
                        scrollState = ScrollState.INTERNEDIATE;
                        editLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Offsets the header by the status bar height so the background shows behind a transparent
     * status bar. Assuming a 24 px bar, the header grows 24 px and shifts up 24 px, so its bottom
     * edge stays put. The title is then pushed 24 px down to clear the bar.
     */
    @Override
    protected void setImmersiveStatusBar() {
        View statusView = findViewById(R.id.status_view);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collaps_tool_bar_layout);
        bgView = (SimpleDraweeView) findViewById(R.id.bg_iv);
        ImageView greyBgView = (ImageView) findViewById(R.id.grey_bg_iv);
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams statusViewLayoutParams =
                (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        LinearLayout.LayoutParams appBarLayoutParams =
                (LinearLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        RelativeLayout.LayoutParams titleLayoutParams =
                (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        FrameLayout.LayoutParams bgIvLayoutParams =
                (FrameLayout.LayoutParams) bgView.getLayoutParams();
        FrameLayout.LayoutParams greyBgIvLayoutParams =
                (FrameLayout.LayoutParams) greyBgView.getLayoutParams();
        FrameLayout.LayoutParams toolbarLayoutParams =
                (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        TextView descriptionView = (TextView) findViewById(R.id.author_description);
        RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();

        appBarLayout = (AppBarLayout) findViewById(R.id.appBar_Layout);

        // Stays 0 below KitKat, so every adjustment below leaves sizes and margins unchanged
        // there.
        int statusBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = ImmersiveTools.getStatusBarHeight(this);
            ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, Color.TRANSPARENT, false, false, true, false, false);

            // Without this the app bar would pad itself for the status bar on top of the manual
            // offsets.
            appBarLayout.setFitsSystemWindows(false);
        }

        statusViewLayoutParams.height = statusBarHeight;

        // Adding height here while setting a negative top margin on the next line moves the top
        // edge up under the status bar.
        appBarLayoutParams.height = appBarLayoutParams.height + statusBarHeight;
        appBarLayoutParams.setMargins(0, -statusBarHeight, 0, 0);

        titleLayoutParams.setMargins(0, statusBarHeight, 0, 0);

        // The background images and toolbar grow by the same amount so they still fill the
        // enlarged header.
        bgIvLayoutParams.height = bgIvLayoutParams.height + statusBarHeight;
        greyBgIvLayoutParams.height = greyBgIvLayoutParams.height + statusBarHeight;

        toolbarLayoutParams.height = toolbarLayoutParams.height + statusBarHeight;

        descriptionLayoutParams.bottomMargin = CommonUtils.dp2px(this, 15);

        // Changed LayoutParams take effect only when they are set back on their views.
        statusView.setLayoutParams(statusViewLayoutParams);
        collapsingToolbar.setLayoutParams(appBarLayoutParams);
        titleLayout.setLayoutParams(titleLayoutParams);
        bgView.setLayoutParams(bgIvLayoutParams);
        greyBgView.setLayoutParams(greyBgIvLayoutParams);
        toolbar.setLayoutParams(toolbarLayoutParams);

        descriptionView.setLayoutParams(descriptionLayoutParams);


    }

    /**
     * startOffset is passed to setDuration, so it sets the fade length in milliseconds. Fill-after
     * keeps the final alpha once the animation ends.
     */
    public static void startAlphaAnimation(View view, long startOffset, final int visibility) {
        AlphaAnimation alphaAnimation;
        if (visibility == View.VISIBLE) {
            alphaAnimation = new AlphaAnimation(0f, 1f);
        } else {
            alphaAnimation = new AlphaAnimation(1f, 0f);
        }
        alphaAnimation.setDuration(startOffset);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_AUTHOR";
    }

    @Override
    public void btnPlay() {
        startPlay((ImageView)findViewById(R.id.btn_quick), R.drawable.audio_animation_white);
    }

    public void backClick() {
        finish();
    }

    public void shareClick() {
        // Sends the current user's id together with the loaded author to the share module.
        String userId = ModuleRegistry.getUserModule().getUserId();
        ModuleRegistry.getShareModule().shareAuthor(this, userId, author);
    }

    public void quickPalyClick() {
        quickPlay();
    }

    @Override
    public void onLoadAuthorInfoStart() {

    }

    @Override
    public void onLoadAuthorInfoSuccess(Author author) {
        this.author = author;
        fillAuthor();
        // An empty icon URL falls back to the bundled background drawable. The icon path is made
        // absolute against the configured storage host.
        if (!"".equals(author.getIconUrl())) {
            ImageLoader.load(this, author.absoluteIconUrl(AppConfigHelper.getConfigInfo().getOss()), bgView, 25);
        } else {
            // fall back to a bundled drawable
            Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.author_detail_bg);
            ImageLoader.load(this, uri.toString(), bgView, 25);
        }
    }

    @Override
    public void onLoadAuthorInfoFailed(IflyException e) {

    }

    @Override
    public void onLoadAuthorInfoEnd() {

    }

    public void fillTab() {
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // There is only one page, so the tab strip is hidden.
        tabLayout.setVisibility(View.GONE);
    }

    private enum ScrollState {
        EXPANDED, COLLAPSED, INTERNEDIATE
    }

    /**
     * Starts as null, so the first offset callback always sets a state and a visibility.
     */
    private ScrollState scrollState;


    /**
     * Holds one page, the author's book list. getItem returns null for any other position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = AuthorBookListFragment.newInstance(authorId);
                    break;

                default:
                    break;
            }
            // A fragment is added each time the pager asks for one, so the list can hold the same
            // position more than once.
            fragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String text = "";

            switch (position) {
                case 0:
                    text = getString(R.string.author_article_tab) + "(0)";
                    break;
                case 1:
                    text = getString(R.string.author_book_tab) + "(0)";
                    break;

                default:
                    break;
            }

            return text;
        }

    }

    /**
     * Each field is set only when its value is non-empty and is not the literal string "null".
     * Otherwise the view keeps what the layout gave it.
     */
    public void fillAuthor() {
        if (author != null) {

            if (author != null && !TextUtils.isEmpty(author.getName()) && !"null".equals(author.getName())) {
                collapsingToolbar.setTitle(author.getName());
                collapsingToolbar.setExpandedTitleColor(Color.WHITE);
                collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
                collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
                collapsingToolbar.setExpandedTitleGravity(Gravity.CENTER);
            }

            // Uses the same icon fallback as the background, so avatar and background come from
            // the same source.
            if (!"".equals(author.getIconUrl())) {
                coverView.setImageURI(author.absoluteIconUrl(AppConfigHelper.getConfigInfo().getOss()));
            } else {
                Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.author_detail_bg);
                coverView.setImageURI(uri);
            }
            if (author != null && !TextUtils.isEmpty(author.getName()) && !"null".equals(author.getName())) {
                nameView.setVisibility(View.INVISIBLE);
                nameView.setText(author.getName());
            }
            // The order count is always hidden on this page.
            orderNumView.setVisibility(View.GONE);
            if (author != null && !TextUtils.isEmpty(author.getSummary()) && !"null".equals(author.getSummary())) {
                descriptionView.setText(author.getSummary());
            }

        }
    }
}
