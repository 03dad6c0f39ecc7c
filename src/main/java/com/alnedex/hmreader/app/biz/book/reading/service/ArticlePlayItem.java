/*
 * A play item that reads articles aloud through the TTS player and reports to the article screens
 * by local broadcasts. buildContent rebuilds the spoken text from the current article before each
 * play. That content and the current offset are the state that progress and length reads use. When
 * playback reaches the end, playNextChapter finds the article's place in the list by id, switches
 * to the next article and plays it from the start. It has no book, notification or merged state,
 * so those hooks return null or do nothing.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.reading.ui.PlayerNotification;
import com.alnedex.hmreader.app.biz.book.report.PlaybackCallback;
import com.alnedex.hmreader.app.player.TtsPlayer;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Speaks one article, its title, a newline, then its text; at its end the next article of the
 * list is played. The article screens hear its state, progress and the article it moves on to.
 */
public class ArticlePlayItem extends BasePlayerService {
    /**
     * The article being spoken; playNextChapter replaces it when playback moves on.
     */
    private Article article;
    /**
     * The play order; when it is null there is no next article.
     */
    private final List<Article> articles;
    /**
     * The title, a newline and the text of the current article, as last built. Length and percent
     * reads use it, so it is null until the first build.
     */
    private String content;
    /**
     * Character offset into content where speaking is or where it starts.
     */
    private int offset;

    public ArticlePlayItem(Article article, List<Article> articles) {
        this.article = article;
        this.articles = articles;
    }

    public Article getArticle() {
        return article;
    }

    @Override
    public int getBookType() {
        // Article, beside the local TXT item's 2, the online item's 3, the remote item's 4 and the web item's 5.
        return 6;
    }

    @Override
    public boolean isValid() {
        // A title alone does not make the item valid; the text itself must have non-whitespace
        // content.
        return article != null && StringUtils.isNotBlank(article.getContent());
    }

    private String buildContent() {
        // For the title "Hi" and the text "abc", content is "Hi\nabc", 6 characters, so offsets
        // count the title and the newline too.
        content = article.getTitle() + "\n" + article.getContent();
        return content;
    }

    @Override
    public Observable<Integer> prepareAndPlay(final PlayerService service, final TtsPlayer player, final int offset, final boolean autoPlay) {
        // The transaction id is taken when the Observable is created, not when it is subscribed. A
        // newer play request started in between therefore makes this one stand down.
        final int transactionId = service.getTransactionId();
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                buildContent();
                // Result codes: 1 when this request is no longer the current transaction or
                // playback is already running, so nothing restarts; 3 when the offset is at or
                // past the end of the text; 0 after play starts.
                if (!service.isCurrentTransaction(transactionId) || isPlaying()) {
                    RxUtils.onNextAndComplete(emitter, 1);
                } else if (offset >= content.length()) {
                    RxUtils.onNextAndComplete(emitter, 3);
                } else {
                    // The stored offset changes only when playback actually starts.
                    ArticlePlayItem.this.offset = offset;
                    player.play(content, offset, autoPlay);
                    RxUtils.onNextAndComplete(emitter, 0);
                }
            }
        });
    }

    @Override
    public int playByPercent(PlayerService service, TtsPlayer player, float percent) {
        buildContent();
        // percent runs from 0 to 100. For 6 characters at 50 the offset is 3; at 100 it would be
        // 6, so it is clamped to the last character, 5. The play call gets false where
        // prepareAndPlay passes autoPlay.
        offset = Math.min((int) (content.length() * percent / 100f), content.length() - 1);
        player.play(content, offset, false);
        return offset;
    }

    @Override
    public int playFromOffset(PlayerService service, TtsPlayer player, int offset, boolean autoPlay) {
        buildContent();
        // Offsets past the text are clamped to the last character. The play call is given true
        // whatever autoPlay is.
        this.offset = Math.min(offset, content.length() - 1);
        player.play(content, this.offset, true);
        return this.offset;
    }

    @Override
    public Range updateSentenceProgress(Service service, TtsPlayer player, int transactionId, Range preSentenceRange, Range sentenceRange, int offset, boolean saveProgress) {
        // Keeps offset in step with the sentence the player reports, so getCurrentOffset follows
        // the speech.
        this.offset = offset;
        // Rounded to the nearest percent and capped at 100: offset 3 of 6 characters gives 50.
        // Math.max keeps the divisor at least 1 when the content is empty.
        int percent = Math.min(100, (int) (offset * 100f / Math.max(1, StringUtils.length(content)) + 0.5f));
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("player.transaction", transactionId);
        // Duration -1 marks spoken text, which has no length in time.
        intent.putExtra("player.duration", -1);
        intent.putExtra("player.progress", offset);
        intent.putExtra("sentence.start", sentenceRange.start);
        intent.putExtra("sentence.end", sentenceRange.end);
        intent.putExtra("player.type", 2);
        intent.putExtra("player.percent", percent);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        return sentenceRange;
    }

    /**
     * Moves on to the article after this one in the list; past the last one the screens are told
     * there is none.
     */
    @Override
    public void playNextChapter(PlayerService service, TtsPlayer player, boolean byUser, PlayerService.PlayCallback callback, PlaybackCallback playbackCallback) {
        // The position is found by id, not by reference, so an equal article object from elsewhere
        // still matches.
        int index = articles == null ? -1 : indexOf(articles, article);
        // index < 0 covers a null list or an article no longer in it. With 3 articles and the
        // current one at index 2, 3 >= 3 means there is no next article.
        if (index < 0 || index + 1 >= articles.size()) {
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("action.no.next.article"));
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        article = articles.get(index + 1);
        // Two broadcasts announce the new article: one to the article screens under next.article,
        // and one under the app-wide action as article.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("action.next.article").putExtra("next.article", article));
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.alnedex.hmread.NEXT_ARTICLE").putExtra("article", article));
        // The next article plays from offset 0 with autoPlay on. The callback is used only when
        // there is no next article.
        prepareAndPlay(service, player, 0, true).subscribe();
    }

    /**
     * Linear search returning the first index whose id matches, or -1. TextUtils.equals treats two
     * null ids as equal, so articles without ids match each other.
     */
    public static int indexOf(List<Article> articles, Article article) {
        for (int i = 0; i < articles.size(); i++) {
            if (TextUtils.equals(articles.get(i).getId(), article.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void showNotification(Service service, int notificationId, PlayerNotification notification, long delay) {
        // An article has no book for the player notification.
    }

    @Override
    public void sendError(Service service, int errorCode) {
        Intent intent = new Intent("action.error");
        intent.putExtra("error.code", errorCode);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public void onStateChanged(Service service, int oldState, int curState) {
        // Every change is broadcast with its old and new state. States 2, 3, 4 and 5 also get a
        // second, app-wide broadcast; other states get only the first.
        Intent intent = new Intent("action.state.changed");
        intent.putExtra("key.old.state", oldState);
        intent.putExtra("key.cur.state", curState);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        String action = null;
        if (curState == 3) {
            action = "com.alnedex.hmread.PLAYER_PREPARING";
        } else if (curState == 4) {
            action = "com.alnedex.hmread.PLAYER_START";
        } else if (curState == 5) {
            action = "com.alnedex.hmread.PLAYER_PAUSE";
        } else if (curState == 2) {
            action = "com.alnedex.hmread.PLAYER_COMPLETE";
        }
        if (action != null) {
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(action));
        }
    }

    @Override
    public IBook getBook() {
        // There is no book behind an article, so callers that need one must handle null.
        return null;
    }

    @Override
    public PlayerService.ItemMerger createItemState(Object data) {
        return null;
    }

    @Override
    public int getTextLength() {
        // Length of the text as last built, including the title and the newline.
        return StringUtils.length(content);
    }

    @Override
    public int getCurrentOffset() {
        return offset;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean isSameItem(PlayItem playItem) {
        // Another item counts as the same only if it is an article item whose current article has
        // the same id, whatever list it holds.
        return playItem instanceof ArticlePlayItem
                && TextUtils.equals(((ArticlePlayItem) playItem).article.getId(), article.getId());
    }
}
