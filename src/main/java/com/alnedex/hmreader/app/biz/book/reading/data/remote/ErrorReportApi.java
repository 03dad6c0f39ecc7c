/*
 * Talks to the error-correction endpoints through RxJava Observables: one call fetches the
 * selectable error types for a content kind, and the other POSTs a filled-in ErrorReport. Both
 * build an HttpRequest and pass it, with a result type and the caller's tag, to
 * RequestManager2.requestRx, which yields a ResultDto. ErrorReport is a mutable holder whose
 * chained setters let a caller fill it in one expression before submitting it.
 */
package com.alnedex.hmreader.app.biz.book.reading.data.remote;

import com.google.gson.reflect.TypeToken;
import com.alnedex.hmreader.app.biz.book.domain.ErrorType;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.converter.json.ErrorTypeParser;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import java.lang.reflect.Type;
import java.util.List;

public class ErrorReportApi {

    /**
     * Each field maps one-to-one onto the POST parameter of the same name in submitErrorReport.
     * Fields that are never set stay null, and readType and isShelf stay 0.
     */
    public static class ErrorReport {

        public String contactWay;
        public String contentId;
        public String contentType;
        public String chapterId;
        public String chapterName;
        public String errorLocation;
        public String pageUrl;
        public int readType;
        public int isShelf;
        public String errTypeId;
        public String content;

        /**
         * Every setter returns this so calls can chain, e.g. new
         * ErrorReport().setContentId(id).setErrTypeId(t).
         */
        public ErrorReport setContactWay(String contactWay) {
            this.contactWay = contactWay;
            return this;
        }

        public ErrorReport setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public ErrorReport setChapterId(String chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public ErrorReport setChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }

        public ErrorReport setErrorLocation(String errorLocation) {
            this.errorLocation = errorLocation;
            return this;
        }

        public ErrorReport setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public ErrorReport setReadType(int readType) {
            this.readType = readType;
            return this;
        }

        public ErrorReport setIsShelf(int isShelf) {
            this.isShelf = isShelf;
            return this;
        }

        public ErrorReport setErrTypeId(String errTypeId) {
            this.errTypeId = errTypeId;
            return this;
        }

        public ErrorReport setContent(String content) {
            this.content = content;
            return this;
        }

        public ErrorReport setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }
    }

    /**
     * errContentType is sent as a query parameter, ErrorTypeParser reads the "errTypes" node, and
     * requestTag is forwarded to RequestManager2 unchanged.
     */
    public static final io.reactivex.Observable<ResultDto<List<ErrorType>>> fetchErrorTypes(int errContentType, Object requestTag) {
        HttpRequest request = HttpRequest.create()
                .useGet()
                .setUrl(UrlConfig.getErrTypesUrl())
                .addParam("errContentType", errContentType)
                .setParser(ErrorTypeParser.class)
                .setDataNodeName("errTypes");
        // The anonymous TypeToken subclass keeps the full List<ErrorType> type, which erasure
        // would otherwise reduce to a raw List when requestRx is told what to produce.
        Type type = new TypeToken<List<ErrorType>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, requestTag);
    }

    /**
     * Reads the report's public fields directly, so calling the setters is optional. The Void
     * result type means the returned ResultDto carries no payload.
     */
    public static final io.reactivex.Observable<ResultDto<Void>> submitErrorReport(final ErrorReport report, Object requestTag) {
        HttpRequest request = HttpRequest.create()
                .usePost()
                .setUrl(UrlConfig.getErrCorrectionUrl())
                .addParam("contactWay", report.contactWay)
                .addParam("contentId", report.contentId)
                .addParam("contentType", report.contentType)
                .addParam("chapterId", report.chapterId)
                .addParam("chapterName", report.chapterName)
                .addParam("errorLocation", report.errorLocation)
                .addParam("pageUrl", report.pageUrl)
                .addParam("readType", report.readType)
                .addParam("isShelf", report.isShelf)
                .addParam("errTypeId", report.errTypeId)
                .addParam("content", report.content);
        return RequestManager2.getInstance().requestRx(request, Void.class, requestTag);
    }
}
