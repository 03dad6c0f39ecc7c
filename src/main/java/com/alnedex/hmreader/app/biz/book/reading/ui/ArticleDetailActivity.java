/*
 * Shows one article and keeps its collected state in the local CollectInfo table, one row per
 * article id and the type "article". The static helpers shareContent, isCollected and
 * toggleCollect are also called by ArticlePlayerActivity, so both pages read and write the same
 * rows and build the same share link. start puts the article and its list into the intent, and the
 * list goes on to the player when the user taps listen.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.CollectInfo;
import com.alnedex.hmreader.app.bean.CollectInfoDao;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.share.a.ShareContent;
import com.alnedex.hmreader.common.db.DaoManager;

import java.util.ArrayList;

/**
 * 文章详情：标题和正文，收听、分享、收藏；视图和参数由 ArticleDetailActivity_ 接上。
 */
public class ArticleDetailActivity extends HMBaseActivity {

    /**
     * Type stored with each article's collect row. findCollect matches on both the id and this
     * type, so a row of another type with the same id is never taken for an article.
     */
    static final String COLLECT_TYPE_ARTICLE = "article";

    ImageView shareButton;
    ImageView collectButton;

    Article article;
    ArrayList<Article> articles;
    String articleId;

    public static void start(Context context, Article article, ArrayList<Article> articles) {
        Intent intent = new Intent(context, ArticleDetailActivity_.class);
        intent.putExtra("article", article);
        intent.putParcelableArrayListExtra("articles", articles);
        context.startActivity(intent);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * article comes from the intent and must be set before this runs; a null article throws here.
     */
    void initViews() {
        ((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.article_content)).setText(article.getContent());
        // The button's selected state mirrors whether a collect row exists for this article.
        collectButton.setSelected(isCollected(article));
    }

    void onListenClick() {
        ArticlePlayerActivity.start(this, article, articles);
    }

    void onBackClick() {
        finish();
    }

    void onShareClick() {
        ModuleRegistry.getShareModule().share(this, shareContent(article), null);
    }

    void onCollectClick() {
        // The button shows the state that toggleCollect returns, not a guess from its previous
        // state.
        collectButton.setSelected(toggleCollect(article));
    }

    /**
     * The link is the configured article share url with the id as a query parameter: for id 42 it
     * is that url followed by "?articleId=42". Type 2 is passed to the builder as it stands.
     */
    static ShareContent shareContent(Article article) {
        return new ShareContent.ShareContentBuilder()
                .setType(2)
                .setTitle(article.getTitle())
                .setImageUrl(article.getCoverUrl())
                .setUrl(AppConfigHelper.getConfigInfo().getShareArticleUrl() + "?articleId=" + article.getId())
                .build();
    }

    static boolean isCollected(Article article) {
        return findCollect(article) != null;
    }

    /**
     * 收藏或取消收藏，返回之后是否已收藏。
     */
    static boolean toggleCollect(Article article) {
        // One lookup decides the branch, so two calls in a row return true and then false, or the
        // other way round.
        CollectInfoDao dao = DaoManager.getSession().getCollectInfoDao();
        CollectInfo info = findCollect(article);
        if (info != null) {
            dao.delete(info);
            return false;
        }
        // The new row holds the article id, the article type and the current time in milliseconds.
        dao.insert(new CollectInfo(null, article.getId(), COLLECT_TYPE_ARTICLE, System.currentTimeMillis()));
        return true;
    }

    private static CollectInfo findCollect(Article article) {
        // With greenDAO, unique() returns null when no row matches and throws when more than one
        // row matches.
        return DaoManager.getSession().getCollectInfoDao().queryBuilder()
                .where(CollectInfoDao.Properties.CollectId.eq(article.getId()),
                        CollectInfoDao.Properties.Type.eq(COLLECT_TYPE_ARTICLE))
                .unique();
    }
}
