/*
 * Shows one article spoken by the shared PlayerService from HMApp.getPlayer(), which can be null
 * and is checked at each use. initViews follows the playback that is running if it is already this
 * article, and otherwise starts it. play, onNextArticle and the previous and next clicks all
 * replace the article field and redraw through showArticle. Player callbacks drive the progress
 * bar, the loading spinner and the play button. Collecting and sharing use ArticleDetailActivity's
 * static helpers, and the anchor voice is read from and written to the player.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.anchor.action.VoiceSelectListener;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorSelectDialog;
import com.alnedex.hmreader.app.biz.book.reading.service.ArticlePlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.book.anchor.helper.AnchorVoiceManager;
import com.alnedex.hmreader.common.lifecycle.TimerManager;
import com.alnedex.hmreader.common.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * 文章收听：由播放器朗读文章，显示进度，上一篇、下一篇、定时、主播、收藏；视图、参数和广播由
 * ArticlePlayerActivity_ 接上。
 */
public class ArticlePlayerActivity extends HMBaseActivity implements VoiceSelectListener {

    /**
     * Stays unset until the first-read overlay is dismissed. Until then initViews shows the gray
     * layer and the tip every time the page opens.
     */
    private static final String KEY_FIRST_READ_ARTICLE = "is_first_read_article";

    TextView titleView;
    SimpleDraweeView blurBackground;
    SimpleDraweeView coverView;
    ImageView downloadButton;
    ImageView collectButton;
    ImageButton playPauseButton;
    SeekBar seekBar;
    ImageView loadingView;
    TextView startTimeView;
    TextView endTimeView;
    SimpleDraweeView hostButton;
    ImageView dottedLine;
    ImageView firstReadTip;
    ImageView timerButton;
    ImageButton prevChapterButton;
    ImageButton nextChapterButton;
    View grayLayout;
    View updateBubble;

    Article article;
    ArrayList<Article> articles;

    public static void start(Context context, Article article, ArrayList<Article> articles) {
        Intent intent = new Intent(context, ArticlePlayerActivity_.class);
        intent.putExtra("article", article);
        intent.putParcelableArrayListExtra("articles", articles);
        context.startActivity(intent);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    void initViews() {
        // Articles are spoken by the engine: there is no audio file to download.
        downloadButton.setVisibility(View.GONE);
        if (!PreferenceUtils.getInstance().getBoolean(KEY_FIRST_READ_ARTICLE)) {
            grayLayout.setVisibility(View.VISIBLE);
            firstReadTip.setVisibility(View.VISIBLE);
        }
        showArticle();
        showAnchor();
        // The timer button is selected whenever TimerManager is not off.
        timerButton.setSelected(!TimerManager.getInstance().isOff());
        PlayerService player = HMApp.getPlayer();
        // With no player, item is null, so the else branch calls play, which then only redraws the
        // page.
        PlayItem item = player == null ? null : player.getPlayItem();
        // The article that plays already is shown as it plays; any other one is played.
        if (item instanceof ArticlePlayItem && ((ArticlePlayItem) item).getArticle().getId().equals(article.getId())) {
            // Only the buttons are synced to the player's state; playback is not restarted.
            onStateChanged(player.getPlayState());
        } else {
            play(article);
        }
    }

    private void showArticle() {
        titleView.setText(article.getTitle());
        coverView.setImageURI(article.getCoverUrl());
        ImageLoader.load(this, article.getCoverUrl(), blurBackground, 25);
        collectButton.setSelected(ArticleDetailActivity.isCollected(article));
        seekBar.setProgress(0);
        // A null list gives -1, and the && then skips articles.size(). With 3 articles: index 0
        // enables only next, index 2 enables only previous, and -1 disables both.
        int index = articles == null ? -1 : ArticlePlayItem.indexOf(articles, article);
        prevChapterButton.setEnabled(index > 0);
        nextChapterButton.setEnabled(index >= 0 && index + 1 < articles.size());
    }

    private void showAnchor() {
        PlayerService player = HMApp.getPlayer();
        VirtualResult anchor = player == null ? null : player.getAnchor();
        // The icon changes only when the player has an anchor with a virtualAnchor; otherwise the
        // button keeps its image.
        if (anchor != null && anchor.virtualAnchor != null) {
            hostButton.setImageURI(anchor.virtualAnchor.absoluteIconUrl());
        }
    }

    /**
     * The field is set first so that showArticle draws the new article. The play item carries the
     * whole list along with the article.
     */
    private void play(Article article) {
        this.article = article;
        showArticle();
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            player.play(new ArticlePlayItem(article, articles));
        }
    }

    void onFeedSuccess() {
        HMToast.show(this, R.string.read_feed_success);
    }

    void onFeedFailed(String message) {
        HMToast.show(this, message);
    }

    void updatePlayTime(int playTime) {
        // Any positive remaining time marks the timer as on.
        timerButton.setSelected(playTime > 0);
    }

    void onNewAnchorTag() {
        updateBubble.setVisibility(View.VISIBLE);
    }

    void onNotShowAnchorTag() {
        updateBubble.setVisibility(View.GONE);
    }

    void onTimerEnd() {
        timerButton.setSelected(false);
    }

    void onPlayerPreparing() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void onExternalResourcePreparing() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void onExternalResourcePrepared() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Spoken text gives only its percent (duration -1); audio gives its times too.
     */
    void onPlayerProgress(int percent, int duration, int progress, int type) {
        seekBar.setProgress(percent);
        // A duration of 0 or -1 leaves the time labels as they were. For example, percent 40 with
        // duration -1 moves only the bar.
        if (duration > 0) {
            startTimeView.setText(DateTimeUtil.longForTime(progress));
            endTimeView.setText(DateTimeUtil.longForTime(duration));
        }
    }

    void onStateChanged(int state) {
        // 4 is speaking, 3 preparing, 5 paused, 2 finished.
        playPauseButton.setSelected(state == 4);
        loadingView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the page is redrawn, with no play call, because the player has already moved on to this
     * article.
     */
    void onNextArticle(Article article) {
        this.article = article;
        showArticle();
    }

    void onNoNextArticle() {
        nextChapterButton.setEnabled(false);
    }

    void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void onGrayLayoutClick() {
        // The flag is saved in the background, but the overlay hides at once.
        PreferenceUtils.getInstance().putBooleanAsync(KEY_FIRST_READ_ARTICLE, true);
        grayLayout.setVisibility(View.GONE);
        firstReadTip.setVisibility(View.GONE);
    }

    void onBackClick() {
        finish();
    }

    void onAudioCatalogClick() {
        ArticlePlayListActivity.start(this, article, articles);
    }

    void onTimerClick() {
        new TimerDialog(this).show();
    }

    void onHostClick() {
        // This activity is the listener, so the choice comes back through onVirtualResultSelected
        // or onUserVoiceSelected.
        AnchorSelectDialog.showDialog(this, this, null);
    }

    @Override
    public void onVirtualResultSelected(VirtualResult anchor) {
        PlayerService player = HMApp.getPlayer();
        if (player != null) {
            player.setAnchor(anchor);
        }
        showAnchor();
    }

    @Override
    public void onUserVoiceSelected(HMUserVoice keepVoice) {
        // A kept user voice is converted so that both kinds of choice take the same path to the
        // player.
        onVirtualResultSelected(AnchorVoiceManager.convertToVirtualResult(keepVoice));
    }

    void onPlayPauseClick() {
        PlayerService player = HMApp.getPlayer();
        if (player == null) {
            return;
        }
        int state = player.getPlayState();
        // Speaking or preparing pauses, and paused resumes. Any other state, such as finished,
        // plays the current article again.
        if (state == 4 || state == 3) {
            player.pause();
        } else if (state == 5) {
            player.resume();
        } else {
            play(article);
        }
    }

    void onPrevChapterClick() {
        // Relies on the previous button being enabled only when the index is above 0. For index 2
        // it plays index 1.
        play(articles.get(ArticlePlayItem.indexOf(articles, article) - 1));
    }

    void onNextChapterClick() {
        // Relies on the next button being enabled only while a later article exists.
        play(articles.get(ArticlePlayItem.indexOf(articles, article) + 1));
    }

    void onCollectClick() {
        collectButton.setSelected(ArticleDetailActivity.toggleCollect(article));
    }

    void onCoverClick() {
        ArticleDetailActivity.start(this, article, articles);
    }

    void onMoreClick() {
        ModuleRegistry.getShareModule().share(this, ArticleDetailActivity.shareContent(article), null);
    }

    void onDownloadClick() {
        // Hidden: see initViews.
    }

    void onSeekBarStopped(SeekBar bar) {
        PlayerService player = HMApp.getPlayer();
        // The bar's progress, the same scale that onPlayerProgress sets from percent, goes to
        // seekTo only while the player holds an article item.
        if (player != null && player.getPlayItem() instanceof ArticlePlayItem) {
            player.seekTo(bar.getProgress());
        }
    }
}
