/*
 * Callbacks through which a font-list load reports its start, its Font list or IflyException
 * result, and its end.
 */
package com.alnedex.hmreader.app.biz.book.reading.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.book.domain.Font;

import java.util.List;

public interface FontListView {

    void onLoadFontsStart();

    void onLoadFontsSuccess(List<Font> fontList);

    void onLoadFontsFailed(IflyException e);

    void onLoadFontsEnd();

}
