/*
 * Loads one chapter of a local plain-text book and exposes it for in-chapter search. The extractor
 * reads the chapter for the given catalog item. A successful, non-blank result becomes a
 * NormalTextGrepSource of two segments, the title and then the body. A failed load or blank
 * content yields an error DTO with code 13.
 */
package com.alnedex.hmreader.app.biz.book.reading.grep.source;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.LocalCatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.bean.NormalTextGrepSource;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter;
import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalTxtBookExtractor;
import com.alnedex.hmreader.search.SearchSource;
import com.alnedex.hmreader.search.TextSegment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class LocalChapterGrepSource implements CallbackPresenter.CatalogSource {

    private final LocalBook book;
    private final LocalTxtBookExtractor repository;

    public LocalChapterGrepSource(LocalBook book) {
        this.book = book;
        repository = new LocalTxtBookExtractor();
    }

    @Override
    public Observable<DTO<SearchSource>> loadCatalog(final ICatalogItem catalogItem, int chapterIndex) {
        // The cast requires a LocalCatalogItem, so any other catalog item type throws
        // ClassCastException before anything is loaded; chapterIndex is not used.
        LocalCatalogItem item = (LocalCatalogItem) catalogItem;
        return repository.loadChapter(book, item).flatMap(new Function<DTO<IChapter>, ObservableSource<DTO<SearchSource>>>() {
            @Override
            public ObservableSource<DTO<SearchSource>> apply(DTO<IChapter> iChapterDTO) throws Exception {
                DTO<SearchSource> searchSourceDto;
                if (iChapterDTO.success()) {
                    String content = iChapterDTO.data.getContent();
                    if (StringUtils.isNotBlank(content)) {
                        // the chapter title is searched first, the content follows at the title's offset
                        String title = catalogItem.getName();
                        // The offsets join the two segments into one running text. For a
                        // 3-character title, the title fills positions 0 to 2 and the content
                        // starts at position 3, so a match position can be traced back to either
                        // the title or the body.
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
