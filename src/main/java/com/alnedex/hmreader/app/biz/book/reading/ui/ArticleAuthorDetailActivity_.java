/*
 * Adds view binding, intent parsing and two local broadcast listeners to the author detail screen.
 * Before the superclass onCreate runs, init_ reads the author id, registers for the article-count
 * and book-count actions, and hooks this object into the view-change notifier. Setting the layout
 * then triggers onViewChanged, which binds the header views, tabs and pager, attaches back, share
 * and quick click handlers, and calls initViews. Count broadcasts forward their int extra to
 * updateArticleNum or updateBookNum. Both receivers are unregistered in onDestroy before the
 * superclass tears down.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.widget.ArticleViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleAuthorDetailActivity_
    extends ArticleAuthorDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter articleNumFilter_ = new IntentFilter();
    /**
     * A broadcast without extras is treated as an empty bundle, so getInt returns 0 and the
     * article count is updated to 0 instead of failing on null.
     */
    private final BroadcastReceiver articleNumReceiver_ = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle extras_;
            if (intent.getExtras()!= null) {
                extras_ = intent.getExtras();
            } else {
                extras_ = new Bundle();
            }
            int articleNum = extras_.getInt("articleNum");
            ArticleAuthorDetailActivity_.this.updateArticleNum(articleNum);
        }

    }
    ;
    private final IntentFilter bookNumFilter_ = new IntentFilter();
    /**
     * Same handling as the article receiver, but for the "bookNum" key; missing extras also give
     * 0.
     */
    private final BroadcastReceiver bookNumReceiver_ = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle extras_;
            if (intent.getExtras()!= null) {
                extras_ = intent.getExtras();
            } else {
                extras_ = new Bundle();
            }
            int bookNum = extras_.getInt("bookNum");
            ArticleAuthorDetailActivity_.this.updateBookNum(bookNum);
        }

    }
    ;

    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ and super.onCreate routes the listener registration
        // to this instance; restoring the old one afterwards keeps it from carrying over to other
        // objects. setContentView comes last, so views bind after authorId and the receivers are
        // set up.
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
        setContentView(R.layout.activity_article_author_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readAuthorIdExtra();
        articleNumFilter_.addAction("com.iflytek.ggread.action_AUTHOR_ARTICLE_NUM_CALLBACK");
        bookNumFilter_.addAction("com.iflytek.ggread.action_AUTHOR_BOOK_NUM_CALLBACK");
        // Registration happens during onCreate, before the layout is set, and lasts until
        // onDestroy, so count updates are delivered for the whole lifetime of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(articleNumReceiver_, articleNumFilter_);
        LocalBroadcastManager.getInstance(this).registerReceiver(bookNumReceiver_, bookNumFilter_);
    }

    public void onDestroy() {
        // Both receivers are removed here because the local broadcast manager would otherwise keep
        // referencing this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(articleNumReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bookNumReceiver_);
        super.onDestroy();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readAuthorIdExtra();
    }

    private void readAuthorIdExtra() {
        final Intent intent = getIntent();
        final Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("authorId")) {
                // An intent without authorId leaves the previous value in place.
                this.authorId = extras_.getString("authorId");
            }
        }
    }

    public void onViewChanged(HasViews hasViews) {
        this.tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabLayout));
        this.viewPager = ((ArticleViewPager) hasViews.internalFindViewById(R.id.viewPager));
        this.editLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.edit_layout));
        this.authorCoverView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.author_cover_iv));
        this.authorNameView = ((TextView) hasViews.internalFindViewById(R.id.author_name));
        this.authorOrderNumView = ((TextView) hasViews.internalFindViewById(R.id.author_order_num));
        this.authorDescriptionView = ((TextView) hasViews.internalFindViewById(R.id.author_description));
        this.appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.appBar_Layout));
        this.bgView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.bg_iv));
        this.collapsingToolbarLayout = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collaps_tool_bar_layout));
        // shareButton is kept as a field, while the back and quick buttons are looked up only to
        // attach listeners; each listener is skipped when its view is missing from the layout.
        this.shareButton = ((ImageView) hasViews.internalFindViewById(R.id.btn_share));
        {
            View view = hasViews.internalFindViewById(R.id.btn_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ArticleAuthorDetailActivity_.this.onBackClick();
                    }

                }
                );
            }
        }
        if (shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ArticleAuthorDetailActivity_.this.onShareClick();
                }

            }
            );
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_quick);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ArticleAuthorDetailActivity_.this.onQuickClick();
                    }

                }
                );
            }
        }
        // initViews runs last, after every view field and click handler is bound.
        initViews();
    }

}
