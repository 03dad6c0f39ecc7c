/*
 * ChapterBase typed to WebChapterInfo chapters, adding no members of its own.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import com.alnedex.hmreader.app.bean.WebChapterInfo;

public class WebChapterSet extends ChapterBase<WebChapterInfo> {

}
