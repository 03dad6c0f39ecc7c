/*
 * Loads a web-sourced chapter and wraps it as a searchable source. The URL comes from the
 * WebChapterInfo given at construction, while the title comes from the catalog item passed to
 * loadCatalog. The repository loads the chapter from that URL, and non-blank content becomes a
 * NormalTextGrepSource of title then content. A blank URL, a failed load or blank content each
 * emit an error DTO with code 13.
 */
package com.alnedex.hmreader.app.biz.book.reading.grep.source;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.WebBookRepository;
import com.alnedex.hmreader.app.biz.book.reading.bean.NormalTextGrepSource;
import com.alnedex.hmreader.app.biz.book.reading.presenter.CallbackPresenter;
import com.alnedex.hmreader.search.SearchSource;
import com.alnedex.hmreader.search.TextSegment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class WebChapterGrepSource implements CallbackPresenter.CatalogSource {

    private final WebBook book;
    private final WebChapterInfo chapterInfo;

    private final WebBookRepository repository;

    public WebChapterGrepSource(WebBook book, WebChapterInfo chapterInfo) {
        this.book = book;
        this.chapterInfo = chapterInfo;
        repository = new WebBookRepository();
    }

    @Override
    public Observable<DTO<SearchSource>> loadCatalog(final ICatalogItem catalogItem, int chapterIndex) {
        // The URL is checked before the repository is called, so a chapter with no URL returns its
        // error at once without any load. Neither catalogItem nor chapterIndex affects which
        // chapter is fetched.
        String url = chapterInfo.getUrl();
        if (StringUtils.isBlank(url)) {
            return Observable.just(DTO.<SearchSource>error(13));
        }
        Observable<DTO<IChapter>> chapterDtoObs = repository.loadWebChapter(book, url);
        return chapterDtoObs.flatMap(new Function<DTO<IChapter>, ObservableSource<DTO<SearchSource>>>() {
            @Override
            public ObservableSource<DTO<SearchSource>> apply(DTO<IChapter> iChapterDTO) throws Exception {
                Observable<DTO<SearchSource>> result;
                if (iChapterDTO.success()) {
                    String content = iChapterDTO.data.getContent();
                    if (StringUtils.isBlank(content)) {
                        result = Observable.just(DTO.<SearchSource>error(13));
                    } else {
                        String title = catalogItem.getName();
                        // Offsets work as in the other sources: a 4-character title takes
                        // positions 0 to 3, and the content begins at 4.
                        int length = StringUtils.length(title);
                        List<TextSegment> textSegments = new ArrayList<>(2);
                        textSegments.add(new TextSegment(0, title));
                        textSegments.add(new TextSegment(length, content));
                        result = Observable.just(DTO.<SearchSource>success(new NormalTextGrepSource(textSegments)));
                    }
                } else {
                    result = Observable.just(DTO.<SearchSource>error(13));
                }

                return result;
            }
        });
    }
}
