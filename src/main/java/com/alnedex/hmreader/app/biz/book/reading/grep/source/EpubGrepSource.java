/*
 * Turns one EPUB spine item into a searchable text source. The spine content at the given index is
 * parsed into paragraphs, flattened into paragraph elements, split into text segments and wrapped
 * in a NormalTextGrepSource. Any of these stages can come back empty, and an empty result at any
 * stage ends in the same error DTO with code 13 rather than a failed stream.
 */
package com.alnedex.hmreader.app.biz.book.reading.grep.source;

import com.iflytek.epub.model.EPubDTO;
import com.iflytek.epub.model.StreamEPubBook;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.biz.book.reading.bean.NormalTextGrepSource;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter;
import com.alnedex.hmreader.app.biz.converter.text.TextConverter;
import com.alnedex.hmreader.search.SearchSource;
import com.alnedex.hmreader.search.TextSegment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class EpubGrepSource implements CallbackPresenter.CatalogSource {
    private final IBook book;
    private final StreamEPubBook epubBook;

    public EpubGrepSource(IBook book, StreamEPubBook epubBook) {
        this.book = book;
        this.epubBook = epubBook;
    }

    /**
     * The chapter is chosen by chapterIndex alone, as a position in the book's spine; catalogItem
     * takes no part in the lookup.
     */
    @Override
    public Observable<DTO<SearchSource>> loadCatalog(ICatalogItem catalogItem, int chapterIndex) {
        return epubBook.parseSpineContent(chapterIndex).flatMap(new Function<EPubDTO<List<HMParagraph>>, ObservableSource<DTO<SearchSource>>>() {

            @Override
            public ObservableSource<DTO<SearchSource>> apply(EPubDTO<List<HMParagraph>> epubDTO) throws Exception {
                DTO<SearchSource> searchSourceDto;

                // Each stage is checked on its own, so a chapter whose paragraphs hold no
                // elements, or whose elements yield no segments, still produces an error value
                // instead of an empty search source.
                if (ListUtils.isEmpty(epubDTO.data)) {
                    searchSourceDto = DTO.error(13);

                } else {
                    List<HMParagraphElement> elements = TextConverter.collectElements(epubDTO.data);
                    if (ListUtils.isEmpty(elements)) {
                        searchSourceDto = DTO.error(13);

                    } else {
                        List<TextSegment> segments = TextConverter.splitSegments(elements);
                        if (ListUtils.isEmpty(segments)) {
                            searchSourceDto = DTO.error(13);
                        } else {
                            searchSourceDto = DTO.success(new NormalTextGrepSource(segments));
                        }
                    }
                }
                return Observable.just(searchSourceDto);
            }
        });
    }
}
