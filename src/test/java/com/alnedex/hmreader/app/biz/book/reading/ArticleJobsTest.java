/*
 * Robolectric tests under BackendTestApp for the article screens. articles builds two articles, a1
 * and a2, with a packaged drawable as cover. intent packs the current article and the whole list
 * as the "article" and "articles" extras. bindPlayer starts PlayerService and registers its binder
 * so HMApp.getPlayer can bind to it. started reads the next activity that the code under test
 * asked to start.
 */
package com.alnedex.hmreader.app.biz.book.reading;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.biz.book.reading.service.ArticlePlayItem;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.reading.ui.ArticleAuthorDetailActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.ArticleDetailActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.ArticlePlayListActivity_;
import com.alnedex.hmreader.app.biz.book.reading.ui.ArticlePlayerActivity_;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.Screens;
import com.alnedex.hmreader.backend.BackendTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The article screens, each started by its intent with the articles handed to it: the player
 * speaks an article through PlayerService, the play list plays the one tapped, the detail shows
 * the article and opens the player, the author page shows the author from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendTestApp.class)
public class ArticleJobsTest {

    private static ArrayList<Article> articles() {
        ArrayList<Article> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            Article article = new Article();
            article.setId("a" + i);
            article.setTitle("第" + i + "篇 春天");
            article.setCoverUrl("res://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.ic_placeholder);
            article.setContent("春天来了，河边的柳树发了芽。燕子从南方飞回来，在屋檐下做窝。田里的麦苗青青的，一直铺到山脚。");
            list.add(article);
        }
        return list;
    }

    private static Intent intent(Class<?> screen, Article article, ArrayList<Article> articles) {
        // "article" is the item the screen opens on; "articles" is the list it belongs to.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("article", article)
                .putParcelableArrayListExtra("articles", articles);
    }

    private static Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PlayerService bindPlayer() {
        // getServiceClass supplies the concrete service class to create.
        PlayerService service = Robolectric.setupService(PlayerService.getServiceClass());
        // Robolectric does not bind services by itself; this mapping makes a bindService call for
        // that component receive the service's binder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.getServiceClass()), service.onBind(null));
        // Called to trigger the binding; the looper idle that follows delivers the connection
        // callback.
        HMApp.getPlayer();
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void playerSpeaksTheArticleShowsProgressAndPauses() throws Exception {
        final PlayerService service = bindPlayer();
        ArrayList<Article> articles = articles();
        final ArticlePlayerActivity_ player = Robolectric.buildActivity(ArticlePlayerActivity_.class,
                intent(ArticlePlayerActivity_.class, articles.get(0), articles)).setup().get();
        assertEquals("第1篇 春天", ((TextView) player.findViewById(R.id.title)).getText().toString());
        final SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // Waits until the service reports state 4, the play button is selected and the seek bar
        // has moved past 0, which the test labels speaking.
        Screens.waitFor("speaking", () -> service.getPlayState() == 4
                && player.findViewById(R.id.play_pause_btn).isSelected() && seekBar.getProgress() > 0);
        // The service's item must be the article the intent passed, a1.
        assertEquals("a1", ((ArticlePlayItem) service.getPlayItem()).getArticle().getId());

        player.findViewById(R.id.play_pause_btn).performClick();
        // State 5 is the one the test labels paused.
        Screens.waitFor("paused", () -> service.getPlayState() == 5);
        assertFalse(player.findViewById(R.id.play_pause_btn).isSelected());
    }

    @Test
    public void playListListsTheArticlesAndPlaysTheOneTapped() throws Exception {
        ArrayList<Article> articles = articles();
        ArticlePlayListActivity_ list = Robolectric.buildActivity(ArticlePlayListActivity_.class,
                intent(ArticlePlayListActivity_.class, articles.get(0), articles)).setup().get();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // Position 1 and id 1 pick the second row, so a2 must be handed to the player.
        listView.performItemClick(null, 1, 1);
        Intent playing = started();
        assertEquals(ArticlePlayerActivity_.class.getName(), playing.getComponent().getClassName());
        assertEquals("a2", ((Article) playing.getParcelableExtra("article")).getId());
    }

    @Test
    public void detailShowsTheArticleAndOpensThePlayer() throws Exception {
        ArrayList<Article> articles = articles();
        // Opens on the second article, a2, to show that the screen uses the extra and not the
        // first list entry.
        ArticleDetailActivity_ detail = Robolectric.buildActivity(ArticleDetailActivity_.class,
                intent(ArticleDetailActivity_.class, articles.get(1), articles)).setup().get();
        assertEquals("第2篇 春天", ((TextView) detail.findViewById(R.id.article_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.article_content)).getText().toString().startsWith("春天来了"));
        // The listen button starts the player with the article on screen.
        detail.findViewById(R.id.btn_listen).performClick();
        Intent playing = started();
        assertEquals(ArticlePlayerActivity_.class.getName(), playing.getComponent().getClassName());
        assertEquals("a2", ((Article) playing.getParcelableExtra("article")).getId());
    }

    @Test
    public void authorPageShowsTheAuthor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleAuthorDetailActivity_.class).putExtra("authorId", "501");
        ArticleAuthorDetailActivity_ author = Robolectric.buildActivity(ArticleAuthorDetailActivity_.class, intent).setup().get();
        final TextView name = (TextView) author.findViewById(R.id.author_name);
        // Author id 501 has to resolve to the expected author name before the wait ends.
        Screens.waitFor("author", () -> "林木".contentEquals(name.getText()));
    }
}
