/*
 * Supplies view binding and intent parsing for the article detail screen. Before the superclass
 * onCreate, init_ reads the article, the article list and the article id from the extras and
 * registers this object with the notifier. Setting the layout then triggers onViewChanged, which
 * binds the share and collect buttons, attaches listen, back, share and collect click handlers,
 * and calls initViews. A replacement intent re-reads the extras into the same fields.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleDetailActivity_
    extends ArticleDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The notifier is replaced only for init_ and super.onCreate and then restored, so this
        // activity's listener is registered on its own notifier. The layout is set afterwards so
        // initViews sees the extras.
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
        setContentView(R.layout.activity_article_detail);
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

    /**
     * Re-reading here keeps the article fields in step with the newest intent, but initViews is
     * not run again.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        // Each of the three keys is read on its own, and absent keys keep their current values.
        // The article can therefore come as an object, as an id or as both, with an optional list.
        final Bundle extras_ = intent.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("article")) {
                this.article = ((Article) extras_.getParcelable("article"));
            }
            if (extras_.containsKey("articles")) {
                this.articles = extras_.getParcelableArrayList("articles");
            }
            if (extras_.containsKey("articleId")) {
                this.articleId = extras_.getString("articleId");
            }
        }
    }

    public void onViewChanged(HasViews hasViews) {
        this.shareButton = ((ImageView) hasViews.internalFindViewById(R.id.btn_share));
        this.collectButton = ((ImageView) hasViews.internalFindViewById(R.id.btn_collect));
        {
            // The listen and back buttons are not stored; their listeners are attached only if the
            // layout contains them.
            View view = hasViews.internalFindViewById(R.id.btn_listen);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ArticleDetailActivity_.this.onListenClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ArticleDetailActivity_.this.onBackClick();
                    }

                }
                );
            }
        }
        if (shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ArticleDetailActivity_.this.onShareClick();
                }

            }
            );
        }
        if (collectButton!= null) {
            collectButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ArticleDetailActivity_.this.onCollectClick();
                }

            }
            );
        }
        // initViews runs after all four click handlers are attached.
        initViews();
    }

}
