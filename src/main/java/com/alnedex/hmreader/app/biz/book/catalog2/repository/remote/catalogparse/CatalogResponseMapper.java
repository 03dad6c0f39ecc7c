/*
 * Serves as the response parser for HttpUrlConnectionObservable and turns a catalog response body
 * into a BookApi.CatalogPayload. The catalogType given at construction picks which JSON shape the
 * body is parsed as. The chapters are wrapped in a TextCatalog and linked with the book id, and
 * the result is paired with the catalog URL response that came from the earlier request.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.catalogparse;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.BookApi;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.bean.CECatalogBean;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.bean.ChapterCatalogBean;
import com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.bean.VolumeCatalogBean;
import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable;

import java.util.List;

public class CatalogResponseMapper implements HttpUrlConnectionObservable.ResponseParser<BookApi.CatalogPayload> {

    /**
     * All three fields are fixed at construction and read only in parseCatalog. bookId is used for
     * linking and catalogUrlResp is passed through unchanged.
     */
    private final String bookId;
    private final int catalogType;
    private final BookApi.TextCatalogUrlResp catalogUrlResp;

    public CatalogResponseMapper(BookApi.TextCatalogUrlResp catalogUrlResp, String bookId, int catalogType) {
        this.bookId = bookId;
        this.catalogType = catalogType;
        this.catalogUrlResp = catalogUrlResp;
    }

    @Override
    public BookApi.CatalogPayload parse(String data) {
        return parseCatalog(data);
    }

    public BookApi.CatalogPayload parseCatalog(final String data) {
        // The raw body is written to the debug log under the "catalog-debug" tag before it is
        // parsed.
        Logging.d("catalog-debug", data);
        List<TextChapterInfo> textChapters = null;

        // 0: flat chapter list, 1: volume list, otherwise: book/volume/chapter list
        if (catalogType == 0) {
            // For example, catalogType 0 expects an array of {ci, cn}, 1 expects an array of {vi,
            // vn, cp}, and 2 or any other value expects an array of {bi, bn, vp}.
            textChapters = ChapterCatalogBean.convert(data);
        } else if (catalogType == 1) {
            textChapters = VolumeCatalogBean.convert(data);
        } else {
            textChapters = CECatalogBean.convert(data);
        }

        TextCatalog catalog = new TextCatalog();
        catalog.catalog = textChapters;
        // type is set to 1 whichever catalogType was used for parsing.
        catalog.type = 1;
        // Linking happens only when chapters were parsed. When the parse fails or finds nothing,
        // the payload is still returned with a null chapter list, so callers must check
        // catalog.catalog and should not expect an exception.
        if (textChapters != null) {
            BookApi.linkChapters(catalog, bookId);
        }
        BookApi.CatalogPayload resultDto = new BookApi.CatalogPayload();
        resultDto.catalog = catalog;
        resultDto.response = catalogUrlResp;
        return resultDto;
    }
}
