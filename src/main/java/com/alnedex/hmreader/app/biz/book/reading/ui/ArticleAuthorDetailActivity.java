/*
 * Lets the parent AuthorDetailActivity's page code work with this layout's views. initViews copies
 * the five view fields into the inherited fields and then calls the inherited setView. The other
 * methods put counts into the two tab titles and pass back, share and quick-play clicks on to the
 * inherited handlers.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

/**
 * 作者页，文章版：与 AuthorDetailActivity 同一页面，视图换了名字；视图、参数和数目广播由
 * ArticleAuthorDetailActivity_ 接上。
 */
public class ArticleAuthorDetailActivity extends AuthorDetailActivity {

    SimpleDraweeView authorCoverView;
    TextView authorNameView;
    TextView authorOrderNumView;
    TextView authorDescriptionView;
    CollapsingToolbarLayout collapsingToolbarLayout;

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * The five fields must already be bound. setView runs last so that it sees the copied views
     * and not the parent's unset ones.
     */
    void initViews() {
        coverView = authorCoverView;
        nameView = authorNameView;
        orderNumView = authorOrderNumView;
        descriptionView = authorDescriptionView;
        collapsingToolbar = collapsingToolbarLayout;
        setView();
    }

    /**
     * Tab 0 is the article tab. For example, articleNum 12 gives the article tab label followed by
     * "(12)".
     */
    void updateArticleNum(int articleNum) {
        setTabText(0, getString(R.string.author_article_tab) + "(" + articleNum + ")");
    }

    void updateBookNum(int bookNum) {
        setTabText(1, getString(R.string.author_book_tab) + "(" + bookNum + ")");
    }

    /**
     * getTabAt returns null for a position with no tab, and the text is then dropped.
     */
    private void setTabText(int position, String text) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(text);
        }
    }

    void onBackClick() {
        backClick();
    }

    void onShareClick() {
        shareClick();
    }

    void onQuickClick() {
        quickPalyClick();
    }
}
