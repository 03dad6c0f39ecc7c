/*
 * Wires the article play list screen to its layout, intent extras and player broadcasts. Before
 * the superclass onCreate, init_ reads the current article and the article list, registers for one
 * next-article action and three player-state actions, and attaches this object to the view-change
 * notifier. Setting the layout then binds the background image and list, hooks item clicks to
 * onArticleClick and calls initViews. Player broadcasts call onNextArticle or onPlayerStateChanged
 * until onDestroy unregisters both receivers.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticlePlayListActivity_
    extends ArticlePlayListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter nextArticleFilter_ = new IntentFilter();
    private final BroadcastReceiver nextArticleReceiver_ = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle extras_;
            if (intent.getExtras()!= null) {
                extras_ = intent.getExtras();
            } else {
                extras_ = new Bundle();
            }
            // With no extras the bundle is empty and getParcelable yields null, so onNextArticle
            // is then called with a null article.
            Article article = ((Article) extras_.getParcelable("article"));
            ArticlePlayListActivity_.this.onNextArticle(article);
        }

    }
    ;
    private final IntentFilter playerStateFilter_ = new IntentFilter();
    private final BroadcastReceiver playerStateReceiver_ = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected, so onPlayerStateChanged gets the same call for start,
            // pause and complete.
            ArticlePlayListActivity_.this.onPlayerStateChanged();
        }

    }
    ;

    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier for init_ and super.onCreate attaches the listener to this
        // instance, and the old notifier is then restored. The layout is set last, so
        // onViewChanged sees the extras and receivers already in place.
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
        setContentView(R.layout.activity_article_play_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
        nextArticleFilter_.addAction("com.alnedex.hmread.NEXT_ARTICLE");
        // The start, pause and complete actions go into one filter, so a single receiver handles
        // all three.
        playerStateFilter_.addAction("com.alnedex.hmread.PLAYER_START");
        playerStateFilter_.addAction("com.alnedex.hmread.PLAYER_PAUSE");
        playerStateFilter_.addAction("com.alnedex.hmread.PLAYER_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(nextArticleReceiver_, nextArticleFilter_);
        LocalBroadcastManager.getInstance(this).registerReceiver(playerStateReceiver_, playerStateFilter_);
    }

    public void onDestroy() {
        // Both receivers are removed before the superclass onDestroy, so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nextArticleReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerStateReceiver_);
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
        readIntentExtras();
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        final Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("article")) {
                this.article = ((Article) extras_.getParcelable("article"));
            }
            if (extras_.containsKey("articles")) {
                this.articles = extras_.getParcelableArrayList("articles");
            }
        }
    }

    public void onViewChanged(HasViews hasViews) {
        this.background = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.background));
        // The ListView needs the platform id android.R.id.list. Each click passes the adapter item
        // at that position, cast to Article, to onArticleClick.
        this.listView = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        if (this.listView!= null) {
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArticlePlayListActivity_.this.onArticleClick(((Article) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        initViews();
    }

}
