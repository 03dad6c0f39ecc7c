/*
 * Builds GET requests for search hot words, keyword suggestions, paged book search and the
 * category and label lookup, and runs them through RequestManager2 as Observables of ResultDto.
 * Each request picks the response node holding its data and, where a list comes back, passes a
 * Gson TypeToken so the generic element type survives erasure.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.bean.SuggestInfo;
import com.alnedex.hmreader.app.biz.book.search.bean.SearchCatagoryAndLabel;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.HotKeyParser;
import com.alnedex.hmreader.app.biz.converter.json.NullableBookParser;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

public class SearchApi {

    /**
     * Reads the "hotWords" node with HotKeyParser into a list of HotKeyInfo; response validation
     * is switched on.
     */
    public static final Observable<ResultDto<List<HotKeyInfo>>> fetchHotWords(Object tag) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getHotWordsUrl())
                .setValidateResponse(true)
                .setDataNodeName("hotWords")
                .setParser(HotKeyParser.class);
        // The anonymous TypeToken subclass keeps List<HotKeyInfo> available at runtime, which a
        // plain List.class would lose.
        Type type = new TypeToken<List<HotKeyInfo>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }

    /**
     * Suggestions always use type "0" and are read from the "suggestions" node.
     */
    public static final Observable<ResultDto<List<SuggestInfo>>> fetchSuggestions(String keyword, Object tag) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getSuggestionUrl())
                .addParam("keyword", keyword)
                .addParam("type", "0")
                .setDataNodeName("suggestions")
                .setValidateResponse(true);
        Type type = new TypeToken<List<SuggestInfo>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }


    /**
     * Sends one page of book search results, read from the "books" node by NullableBookParser. The
     * filter and category are added only when they are set.
     */
    public static final Observable<ResultDto<List<Book>>> searchBooks(String keyword, int hotWordsType, int firstCategoryId, String filterId, int sortId, int pageNum, int pageSize, Object tag) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getSearchContentsUrl())
                .addParam("keyword", keyword)
                .addParam("hotWordsType", hotWordsType)
                .addParam("sortId", sortId)
                .addParam("pageNum", pageNum)
                .addParam("pageSize", pageSize)
                .setDataNodeName("books")
                .setValidateResponse(true)
                .setParser(NullableBookParser.class);
        // A blank filterId sends no filter parameter at all.
        if (StringUtils.isNotBlank(filterId)) {
            request.addParam("filterId", filterId);
        }
        // A category id of 0 or below means no category, so the parameter is not sent.
        if (firstCategoryId > 0) {
            request.addParam("firstCategoryId", firstCategoryId);
        }
        Type type = new TypeToken<List<Book>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }

    /**
     * @param keyword 关键字
     */
    public static Observable<ResultDto<SearchCatagoryAndLabel>> searchCatalogAndLabel(String keyword) {

        // Returns category and label matches for the keyword, parsed from the whole response body.
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getChannelKeywordUrl())
                .addParam("keyword", keyword);
        // It passes a null tag, so this request is sent without a tag.
        return RequestManager2.getInstance().requestRx(request, SearchCatagoryAndLabel.class, null);
    }
}
