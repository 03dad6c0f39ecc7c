/*
 * Shows an audio book's catalog. The book's cover is loaded as the page background. Each audio
 * chapter that the catalog repository returns for the book is wrapped in a Chapter of the audio
 * type and listed by its name. A chapter handed to onChapterClick starts listening from that
 * chapter and closes the page. initViews expects book and both views to be set before it runs;
 * with no book it leaves the page untouched.
 */
package com.alnedex.hmreader.app.biz.book.catalog.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.catalog.model.data.AudioCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.Chapter;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书目录页（BookAudioCatalogActivity_绑定视图与extras）：封面作背景，列出音频章节，点选后从该章开始听
 */
public class BookAudioCatalogActivity extends HMBaseActivity {

    protected Book book;
    protected String siteId;
    protected SimpleDraweeView background;
    protected ListView listView;

    protected void initViews() {
        // With no book there is nothing to title, load or list, so the page stays blank.
        if (book == null) {
            return;
        }
        setTitle(book.getName());
        background.setImageURI(ImageUrlUtils.getCoverUrl(background, (IBook) book));
        List<Chapter> chapters = new ArrayList<>();
        List<AudioChapter> catalog = AudioCatalogRepository.getInstance().loadCatalog(book);
        // A null catalog leaves the list empty rather than failing, and the adapter is still set.
        if (catalog != null) {
            for (AudioChapter audioChapter : catalog) {
                Chapter chapter = new Chapter();
                chapter.setType(Chapter.TYPE_AUDIO);
                chapter.setAudioChapter(audioChapter);
                chapters.add(chapter);
            }
        }
        listView.setAdapter(new ArrayAdapter<Chapter>(this, android.R.layout.simple_list_item_1, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock row layout is a single TextView, so the cast holds. Its default text
                // is replaced with the chapter's name.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getAudioChapter().getName());
                return view;
            }
        });
    }

    protected void onChapterClick(Chapter chapter) {
        // Listening starts at position 0 of the chosen chapter and is tagged as opened from the
        // catalog; the catalog page is then closed.
        BookReadListenActivity.listenBook(this, book, chapter.getAudioChapter().getChapterId(), 0, "from_catalog", getLogBundle());
        finish();
    }
}
