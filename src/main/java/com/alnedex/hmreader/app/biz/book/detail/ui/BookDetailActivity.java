/*
 * Shows a book's detail page. onCreate binds the views and two presenters, then asks the detail
 * presenter for the book id taken from the intent. When the detail arrives, bindDetail fills the
 * page, records the book in the browse history, and only then asks the recommend presenter for
 * similar books, whose names fill the list. The loaded book is shared state: until it is set,
 * every button click is ignored. recommends must stay in step with the list adapter so that a
 * tapped row maps to its book. Both presenters are detached in onDestroy.
 */
package com.alnedex.hmreader.app.biz.book.detail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookDetailPresenter;
import com.alnedex.hmreader.app.biz.book.detail.presenter.BookRecommendPresenter;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommend;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendReturn;
import com.alnedex.hmreader.app.biz.book.domain.CopyRightInfo;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.book.reading.ui.AuthorDetailActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadListenActivity;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.userinfo.repository.browse.BrowseHistoryManager;
import com.iflytek.lab.widget.HMToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情页：书籍信息、版权、阅读/听书/加入书架，以及同类推荐
 */
public class BookDetailActivity extends HMBaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by start and by the reads in onCreate and onClick.
     */
    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_OPEN_FROM = "openFrom";

    private BookDetailPresenter detailPresenter;
    private BookRecommendPresenter recommendPresenter;
    private Book book;
    /**
     * Rows of the recommend list, in adapter order; bindRecommends replaces the whole list.
     */
    private List<BookRecommend> recommends = new ArrayList<>();

    private SimpleDraweeView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView descriptionView;
    private TextView copyrightView;
    private ListView recommendList;

    /**
     * Opens without a source, so the buttons fall back to "from_book_detail".
     */
    public static void start(Context context, String bookId, Bundle logBundle) {
        start(context, bookId, logBundle, null);
    }

    /**
     * openFrom may be null; otherwise it is passed on to reading and listening as the opening
     * source.
     */
    public static void start(Context context, String bookId, Bundle logBundle, String openFrom) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        if (logBundle != null) {
            intent.putExtras(logBundle);
        }
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_OPEN_FROM, openFrom);
        // Starting an activity from a context that is not an activity, such as a service or the
        // application, needs a new task, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        coverView = (SimpleDraweeView) findViewById(R.id.cover);
        nameView = (TextView) findViewById(R.id.name);
        authorView = (TextView) findViewById(R.id.author);
        descriptionView = (TextView) findViewById(R.id.description);
        copyrightView = (TextView) findViewById(R.id.copyright);
        recommendList = (ListView) findViewById(R.id.recommend_list);
        findViewById(R.id.read_button).setOnClickListener(this);
        findViewById(R.id.listen_button).setOnClickListener(this);
        findViewById(R.id.add_shelf_button).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
        authorView.setOnClickListener(this);
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped recommendation opens another detail page on top of this one, with this
                // page's log extras. position indexes recommends because the adapter's names were
                // built from that list in the same order.
                start(BookDetailActivity.this, recommends.get(position).getBookId(), getLogBundle());
            }
        });

        detailPresenter = new BookDetailPresenter();
        detailPresenter.attachView(new BookDetailPresenter.BookDetailView() {
            @Override
            public void showLoading() {
                showLoadingView();
            }

            @Override
            public void showDetail(BookDetailInfo detailInfo, DiscountInfo discountInfo) {
                bindDetail(detailInfo);
            }

            @Override
            public void showError(String returnCode, String message) {
                HMToast.show(BookDetailActivity.this, message);
            }

            @Override
            public void hideLoading() {
                hideLoadingView();
            }
        });
        recommendPresenter = new BookRecommendPresenter();
        recommendPresenter.attachView(new BookRecommendPresenter.BookRecommendView() {
            @Override
            public void showRecommend(BookRecommendReturn recommendReturn) {
                bindRecommends(recommendReturn.getBooks());
            }

            // A failed recommendation load shows nothing and leaves the list as it was.
            @Override
            public void showError(String errorCode, String message) {
            }
        });
        // Only the detail is requested here; recommendations follow from bindDetail once the book
        // is known.
        detailPresenter.loadBookDetail(getIntent().getStringExtra(EXTRA_BOOK_ID));
    }

    /**
     * Runs on the detail result. A detail without a book leaves the page blank and book null,
     * which keeps every button inert.
     */
    private void bindDetail(BookDetailInfo detailInfo) {
        book = detailInfo.getBook();
        if (book == null) {
            return;
        }
        nameView.setText(book.getName());
        authorView.setText(book.getAuthor());
        descriptionView.setText(book.getDescription());
        coverView.setImageURI(ImageUrlUtils.getCoverUrl(coverView, (IBook) book));
        CopyRightInfo copyRightInfo = detailInfo.getCopyRightInfo();
        if (copyRightInfo != null && copyRightInfo.isShow()) {
            copyrightView.setText(copyRightInfo.getContent());
            copyrightView.setVisibility(View.VISIBLE);
        }
        // The book is recorded on every detail bind that has a book, so reopening the page records
        // it again.
        new BrowseHistoryManager().recordBook(book);
        recommendPresenter.loadRecommend(book);
    }

    private void bindRecommends(List<BookRecommend> books) {
        // A null list becomes an empty one, so the sizing, the loop and later row taps all work.
        recommends = books == null ? new ArrayList<BookRecommend>() : books;
        List<String> names = new ArrayList<>(recommends.size());
        for (BookRecommend recommend : recommends) {
            names.add(recommend.getName());
        }
        recommendList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        // Buttons do nothing until bindDetail has set the book.
        if (book == null) {
            return;
        }
        // When the starter gave no opening source, actions are tagged as coming from the detail
        // page.
        String openFrom = getIntent().getStringExtra(EXTRA_OPEN_FROM);
        if (openFrom == null) {
            openFrom = "from_book_detail";
        }
        int id = v.getId();
        if (id == R.id.read_button) {
            BookReadListenActivity.readBook(this, book, openFrom, getLogBundle());
        } else if (id == R.id.listen_button) {
            BookReadListenActivity.listenBook(this, book, openFrom, getLogBundle());
        } else if (id == R.id.add_shelf_button) {
            // The book is flagged visible and then synced through the shelf module. The
            // subscription is not kept, and the toast does not wait for the sync's result.
            book.visibility = true;
            BookShelfModules.getInstance().syncBook((IBook) book).subscribe();
            HMToast.show(this, getString(R.string.book_detail_added_to_shelf));
        } else if (id == R.id.share_button) {
            // Sharing passes the current user's id and the cover URL computed for coverView.
            ModuleRegistry.getShareModule().shareBook(this, ModuleRegistry.getUserModule().getUserId(), book,
                    ImageUrlUtils.getCoverUrl(coverView, (IBook) book));
        } else if (id == R.id.author) {
            AuthorDetailActivity.start(this, book.getAuthorId());
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches both presenters attached in onCreate, before the base class tears down.
        detailPresenter.detachView();
        recommendPresenter.detachView();
        super.onDestroy();
    }
}
