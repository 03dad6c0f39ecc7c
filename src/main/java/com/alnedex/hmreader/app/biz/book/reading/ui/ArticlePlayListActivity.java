/*
 * Lists the articles of the player's list, one text row each, and marks the one that is current
 * through the row's selected state. Tapping a row starts the player on that article and closes the
 * list. onNextArticle and onPlayerStateChanged only redraw the rows, so the mark follows playback
 * while the list is open.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * 文章播放列表：列出文章，标出正在播放的一篇，点一篇就播放它；视图、参数和广播由
 * ArticlePlayListActivity_ 接上。
 */
public class ArticlePlayListActivity extends HMBaseActivity {

    SimpleDraweeView background;
    ListView listView;

    Article article;
    ArrayList<Article> articles;

    private ArrayAdapter<Article> adapter;

    public static void start(Context context, Article article, ArrayList<Article> articles) {
        Intent intent = new Intent(context, ArticlePlayListActivity_.class);
        intent.putExtra("article", article);
        intent.putParcelableArrayListExtra("articles", articles);
        context.startActivity(intent);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    void initViews() {
        ImageLoader.load(this, article.getCoverUrl(), background, 25);
        // The adapter is built on the articles list that arrived in the intent.
        adapter = new ArrayAdapter<Article>(this, android.R.layout.simple_list_item_1, articles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView inflates simple_list_item_1, whose root is a TextView, so the
                // cast holds. The text it sets from toString is then replaced with the title.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getTitle());
                // Rows are matched by id, because the current article and the list entries arrive
                // as separate extras. An item with a null id would throw here.
                view.setSelected(getItem(position).getId().equals(article.getId()));
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * The parameter shadows the field. The player is started on the tapped article with the same
     * list, and finish then closes this list.
     */
    void onArticleClick(Article article) {
        ArticlePlayerActivity.start(this, article, articles);
        finish();
    }

    /**
     * The field changes before the redraw, so getView marks the new article.
     */
    void onNextArticle(Article article) {
        this.article = article;
        adapter.notifyDataSetChanged();
    }

    void onPlayerStateChanged() {
        adapter.notifyDataSetChanged();
    }
}
