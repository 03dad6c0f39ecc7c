/*
 * Connects an article-player screen to the handler methods it inherits from ArticlePlayerActivity.
 * It reads the article and the article list from the launching intent. It links fourteen local
 * broadcast receivers and a set of view click handlers to those inherited methods, and it releases
 * the receivers on destroy. In onCreate, a per-instance view-changed notifier is made current
 * while intent extras are read and receivers are registered; super.onCreate then runs and the
 * previous notifier is restored. Setting the content view fires that notifier, which calls
 * onViewChanged to look up views, attach listeners and finally call initViews.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.app.bean.Article;

/**
 * Implements both view interfaces so the notifier can hand this activity back to its own
 * onViewChanged as the source of views.
 */
public final class ArticlePlayerActivity_ extends ArticlePlayerActivity
  implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
  /**
   * Notifier owned by this instance. Every setContentView override calls notifyViewChanged on it,
   * and onCreate makes it current while this activity registers itself as its listener.
   */
  private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
  /**
   * Each filter and receiver pair below serves one action. The filters start empty, and
   * registerReceivers adds the single action to each filter before registering its receiver.
   */
  private final IntentFilter feedSuccessFilter_ = new IntentFilter();
  private final BroadcastReceiver feedSuccessReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onFeedSuccess();
    }
  };
  private final IntentFilter timePlayerFilter_ = new IntentFilter();
  private final BroadcastReceiver timePlayerReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A broadcast without extras gets an empty Bundle, so getInt yields 0 instead of failing on
      // null. For example, a time broadcast with no extras calls updatePlayTime(0).
      Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
      ArticlePlayerActivity_.this.updatePlayTime(extras.getInt("playTime"));
    }
  };
  private final IntentFilter newAnchorTagFilter_ = new IntentFilter();
  private final BroadcastReceiver newAnchorTagReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onNewAnchorTag();
    }
  };
  private final IntentFilter notShowAnchorTagFilter_ = new IntentFilter();
  private final BroadcastReceiver notShowAnchorTagReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onNotShowAnchorTag();
    }
  };
  private final IntentFilter timerEndFilter_ = new IntentFilter();
  private final BroadcastReceiver timerEndReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onTimerEnd();
    }
  };
  private final IntentFilter feedFailedFilter_ = new IntentFilter();
  private final BroadcastReceiver feedFailedReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // With no extras, or no "err_msg" key, onFeedFailed receives a null message.
      Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
      String errorMessage = extras.getString("err_msg");
      ArticlePlayerActivity_.this.onFeedFailed(errorMessage);
    }
  };
  private final IntentFilter playerPreparingFilter_ = new IntentFilter();
  private final BroadcastReceiver playerPreparingReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onPlayerPreparing();
    }
  };
  private final IntentFilter progressFilter_ = new IntentFilter();
  private final BroadcastReceiver progressReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // This uses the same empty-Bundle fallback, and any of the four keys that is missing reads
      // as 0. For example, a broadcast carrying only player.percent=40 calls onPlayerProgress(40,
      // 0, 0, 0).
      Bundle extras;
      if (intent.getExtras() != null)
        extras = intent.getExtras();
      else
        extras = new Bundle();
      int percent = extras.getInt("player.percent");
      int duration = extras.getInt("player.duration");
      int progress = extras.getInt("player.progress");
      int type = extras.getInt("player.type");
      ArticlePlayerActivity_.this.onPlayerProgress(percent, duration, progress, type);
    }
  };
  private final IntentFilter stateChangedFilter_ = new IntentFilter();
  private final BroadcastReceiver stateChangedReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
      // When "key.cur.state" is absent, the handler receives 0 as the state.
      int state = extras.getInt("key.cur.state");
      ArticlePlayerActivity_.this.onStateChanged(state);
    }
  };
  private final IntentFilter nextArticleFilter_ = new IntentFilter();
  private final BroadcastReceiver nextArticleReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
      // A missing "next.article" passes null to onNextArticle. A parcelable of another type under
      // that key makes the cast throw ClassCastException.
      Article nextArticle = (Article)extras.getParcelable("next.article");
      ArticlePlayerActivity_.this.onNextArticle(nextArticle);
    }
  };
  private final IntentFilter noNextArticleFilter_ = new IntentFilter();
  private final BroadcastReceiver noNextArticleReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onNoNextArticle();
    }
  };
  private final IntentFilter downloadCompleteFilter_ = new IntentFilter();
  private final BroadcastReceiver downloadCompleteReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
      // When the broadcast lacks "url", openUrl is called with null.
      String url = extras.getString("url");
      ArticlePlayerActivity_.this.openUrl(url);
    }
  };
  private final IntentFilter externalPreparingFilter_ = new IntentFilter();
  private final BroadcastReceiver externalPreparingReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onExternalResourcePreparing();
    }
  };
  private final IntentFilter externalPreparedFilter_ = new IntentFilter();
  private final BroadcastReceiver externalPreparedReceiver_ = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ArticlePlayerActivity_.this.onExternalResourcePrepared();
    }
  };

  /**
   * Copies article and articles from the current intent. Each field is overwritten only when its
   * key is present, so an intent without "articles" keeps the list read earlier. A null extras
   * Bundle leaves both fields unchanged.
   */
  private void readIntentExtras()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      if (extras.containsKey("article"))
        this.article = ((Article)extras.getParcelable("article"));
      if (extras.containsKey("articles"))
        this.articles = extras.getParcelableArrayList("articles");
    }
  }

  /**
   * Runs inside onCreate while this instance's notifier is current, so
   * registerOnViewChangedListener attaches this activity to that notifier. It then reads intent
   * extras, so the base class sees article and articles during super.onCreate. Finally it
   * registers all fourteen receivers with the app-local broadcast manager, so only broadcasts sent
   * through LocalBroadcastManager reach them.
   */
  private void registerReceivers(Bundle savedInstanceState)
  {
    org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    readIntentExtras();
    // Each filter gets exactly one action here, and the receiver registered with it below fires
    // only for that exact action string.
    this.feedSuccessFilter_.addAction("com.iflytek.ggread.action.FEED_SUCCESS");
    this.timePlayerFilter_.addAction("com.iflytek.ggread.action.TIME_PLAYER");
    this.newAnchorTagFilter_.addAction("com.iflytek.ggread.action.NEW_ANCHOR_TAG");
    this.notShowAnchorTagFilter_.addAction("com.iflytek.ggread.action.NOT_SHOW_NEW_ANCHOR_TAG");
    this.timerEndFilter_.addAction("com.iflytek.ggread.action.TIMER_END  ");
    this.feedFailedFilter_.addAction("com.iflytek.ggread.action.FEED_FAILD");
    this.playerPreparingFilter_.addAction("com.alnedex.hmread.PLAYER_PREPARING");
    this.progressFilter_.addAction("action.progress.sentence");
    this.stateChangedFilter_.addAction("action.state.changed");
    this.nextArticleFilter_.addAction("action.next.article");
    this.noNextArticleFilter_.addAction("action.no.next.article");
    this.downloadCompleteFilter_.addAction("com.alnedex.hmread.ACTION_DOWNLOAD_COMPLETE");
    this.externalPreparingFilter_.addAction("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARING");
    this.externalPreparedFilter_.addAction("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED");
    // Registration follows the action setup so each receiver is bound to a filter that already has
    // its action. onDestroy unregisters this same set.
    LocalBroadcastManager.getInstance(this).registerReceiver(this.feedSuccessReceiver_, this.feedSuccessFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.timePlayerReceiver_, this.timePlayerFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.newAnchorTagReceiver_, this.newAnchorTagFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.notShowAnchorTagReceiver_, this.notShowAnchorTagFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.timerEndReceiver_, this.timerEndFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.feedFailedReceiver_, this.feedFailedFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.playerPreparingReceiver_, this.playerPreparingFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.progressReceiver_, this.progressFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.stateChangedReceiver_, this.stateChangedFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.nextArticleReceiver_, this.nextArticleFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.noNextArticleReceiver_, this.noNextArticleFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadCompleteReceiver_, this.downloadCompleteFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.externalPreparingReceiver_, this.externalPreparingFilter_);
    LocalBroadcastManager.getInstance(this).registerReceiver(this.externalPreparedReceiver_, this.externalPreparedFilter_);
  }

  /**
   * Called through the notifier after setContentView. It looks up each view by id, stores the
   * fields the base class uses, and wires the click and seek listeners. A view absent from the
   * layout comes back null: its field stays null and the null check skips its listener.
   */
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews hasViews)
  {
    this.titleView = ((TextView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.title));
    this.blurBackground = ((SimpleDraweeView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.blur_bg));
    this.coverView = ((SimpleDraweeView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.cover));
    this.downloadButton = ((ImageView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.btn_download));
    this.collectButton = ((ImageView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.btn_collect));
    this.playPauseButton = ((ImageButton)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.play_pause_btn));
    this.seekBar = ((SeekBar)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.seekBar));
    this.loadingView = ((ImageView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.player_loading));
    this.startTimeView = ((TextView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.time_start));
    this.endTimeView = ((TextView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.time_end));
    this.hostButton = ((SimpleDraweeView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.btn_host));
    this.dottedLine = ((ImageView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.dotted_line));
    this.firstReadTip = ((ImageView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.first_read_article_tip));
    this.timerButton = ((ImageView)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.btn_timer));
    this.prevChapterButton = ((ImageButton)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.prev_chapter));
    this.nextChapterButton = ((ImageButton)hasViews.internalFindViewById(com.alnedex.hmreader.R.id.next_chapter));
    this.grayLayout = hasViews.internalFindViewById(com.alnedex.hmreader.R.id.gray_layout);
    this.updateBubble = hasViews.internalFindViewById(com.alnedex.hmreader.R.id.update_bubble);
    // These three views are needed only to attach click handlers, so they are kept as locals
    // instead of fields.
    View backButton = hasViews.internalFindViewById(com.alnedex.hmreader.R.id.btn_back);
    View audioCatalogButton = hasViews.internalFindViewById(com.alnedex.hmreader.R.id.audio_catalog);
    View moreButton = hasViews.internalFindViewById(com.alnedex.hmreader.R.id.btn_more);
    if (this.grayLayout != null)
      this.grayLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onGrayLayoutClick();
        }
      });
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onBackClick();
        }
      });
    if (audioCatalogButton != null)
      audioCatalogButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onAudioCatalogClick();
        }
      });
    if (this.timerButton != null)
      this.timerButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onTimerClick();
        }
      });
    if (this.hostButton != null)
      this.hostButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onHostClick();
        }
      });
    if (this.playPauseButton != null)
      this.playPauseButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onPlayPauseClick();
        }
      });
    if (this.prevChapterButton != null)
      this.prevChapterButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onPrevChapterClick();
        }
      });
    if (this.collectButton != null)
      this.collectButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onCollectClick();
        }
      });
    if (this.nextChapterButton != null)
      this.nextChapterButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onNextChapterClick();
        }
      });
    if (this.coverView != null)
      this.coverView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onCoverClick();
        }
      });
    if (moreButton != null)
      moreButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onMoreClick();
        }
      });
    if (this.downloadButton != null)
      this.downloadButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ArticlePlayerActivity_.this.onDownloadClick();
        }
      });
    // Only the end of a drag is forwarded. Progress changes, including those made by the user
    // while dragging, are ignored, so onSeekBarStopped runs once per gesture when the touch ends.
    if (this.seekBar != null)
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
          ArticlePlayerActivity_.this.onSeekBarStopped(bar);
        }
      });
    // Runs after every lookup and listener, so initViews can rely on the view fields already being
    // assigned, or null when missing from the layout.
    initViews();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier that was current before, and it is restored after
    // super.onCreate. The order is: install this notifier, register as its listener and read
    // extras, run super.onCreate with article fields already set, then restore. setContentView
    // still reaches onViewChanged after the restore because the overrides call this instance's own
    // notifier field directly.
    org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    registerReceivers(savedInstanceState);
    super.onCreate(savedInstanceState);
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(com.alnedex.hmreader.R.layout.activity_article_player);
  }

  @Override
  public void onDestroy()
  {
    // Unregisters the same fourteen receivers registered in onCreate, before super.onDestroy, so
    // none of their handlers is called on this activity afterwards.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.feedSuccessReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.timePlayerReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.newAnchorTagReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.notShowAnchorTagReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.timerEndReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.feedFailedReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.playerPreparingReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.progressReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.stateChangedReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.nextArticleReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.noNextArticleReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.downloadCompleteReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.externalPreparingReceiver_);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.externalPreparedReceiver_);
    super.onDestroy();
  }

  @Override
  public void setContentView(int layoutResId)
  {
    // Each setContentView variant notifies only after the content is set, so onViewChanged can
    // find the new views by id.
    super.setContentView(layoutResId);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent intent)
  {
    // Re-reads extras so article and articles follow the replacement intent. Views and listeners
    // are not rebound here.
    super.setIntent(intent);
    readIntentExtras();
  }
}
