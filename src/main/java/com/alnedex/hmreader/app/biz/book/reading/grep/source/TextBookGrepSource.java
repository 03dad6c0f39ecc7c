/*
 * Fetches a chapter of a text book through the catalog repository and turns it into a source for
 * in-chapter search. The result is a NormalTextGrepSource holding the title segment followed by
 * the content segment only when three things hold: the fetch succeeds, the chapter is not a paid
 * chapter, and its content is not blank. Every other case emits an error DTO with code 13.
 */
package com.alnedex.hmreader.app.biz.book.reading.grep.source;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.BookCatalogRepository;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.book.reading.bean.NormalTextGrepSource;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter;
import com.alnedex.hmreader.search.SearchSource;
import com.alnedex.hmreader.search.TextSegment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class TextBookGrepSource implements CallbackPresenter.CatalogSource {

    private final Book book;
    private final BookCatalogRepository repository;

    public TextBookGrepSource(Book book) {
        this.book = book;
        repository = new BookCatalogRepository();
    }

    @Override
    public Observable<DTO<SearchSource>> loadCatalog(final ICatalogItem catalogItem, int chapterIndex) {
        // The catalog item must be a TextChapterInfo, or the cast throws; chapterIndex plays no
        // part in the lookup.
        TextChapterInfo textChapterInfo = (TextChapterInfo) catalogItem;
        return repository.fetchChapter(book, textChapterInfo)
                .flatMap(new Function<DTO<TextChapter>, ObservableSource<DTO<SearchSource>>>() {
                    @Override
                    public ObservableSource<DTO<SearchSource>> apply(final DTO<TextChapter> textChapterDTO) throws Exception {
                        DTO<SearchSource> searchSourceDto;

                        if (textChapterDTO.success()) {
                            String content = textChapterDTO.data.content();
                            // Chapters that TextChapter.isPayChapter flags for this book are
                            // excluded even when content was returned, so their text never becomes
                            // searchable.
                            if (!TextChapter.isPayChapter(book, textChapterDTO.data) && !StringUtils.isBlank(content)) {
                                String title = catalogItem.getName();
                                // The content segment starts at the title's length. A 5-character
                                // title, for example, puts the first content character at offset
                                // 5, so both segments read as one continuous text.
                                int titleLength = StringUtils.length(title);
                                List<TextSegment> textSegments = new ArrayList<>(2);
                                textSegments.add(new TextSegment(0, title));
                                textSegments.add(new TextSegment(titleLength, content));

                                searchSourceDto = DTO.success(new NormalTextGrepSource(textSegments));
                            } else {
                                searchSourceDto = DTO.error(13);
                            }
                        } else {
                            searchSourceDto = DTO.error(13);
                        }

                        return Observable.just(searchSourceDto);
                    }
                });
    }
}
