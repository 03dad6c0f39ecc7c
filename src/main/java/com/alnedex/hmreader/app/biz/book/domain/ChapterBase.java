/*
 * Holds one chapter's text, its catalog entry and its book id, and paginates that text on demand
 * into a TextPage of page lines plus a separately laid-out set of chapter-name lines.
 * breakStreamPages must run before getTextPage, getTextPagesCount or offset2TextPageIndex can
 * return anything useful; until then they report null, 0 and -1. Layout results are reused in
 * three tiers: first the fields on this instance, then the static TextPageCache, and only on a
 * miss a fresh PageCutter or TextHeaderCutter pass. Static helpers turn a page index into that
 * page's starting character offset.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringCutter;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.bookview.canvas.HMTextPaint;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.config.ReadSettings;
import com.alnedex.hmreader.app.biz.converter.bean.HMChapterNameLines;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.ChapterNameCutter;
import com.alnedex.hmreader.app.biz.converter.bookview.renderer.page.TextHeaderCutter;
import com.alnedex.hmreader.pagination.PageConfig;
import com.alnedex.hmreader.pagination.PageCutter;
import com.alnedex.hmreader.pagination.PageLine;
import com.alnedex.hmreader.pagination.TextPage;

public abstract class ChapterBase<T extends ICatalogItem> implements IChapter<T> {
    /**
     * Excluded from Java serialization, like mTextStream, because both are layout results that
     * breakStreamPages rebuilds.
     */
    protected transient HMChapterNameLines mChapterNameLines;
    protected String mContent;
    /**
     * Pagination of mContent for the last layout config; its config field is compared with a
     * freshly built config to decide whether it is stale.
     */
    protected transient TextPage mTextStream;
    protected String mBookId;
    private T mChapterInfo;

    public HMChapterNameLines getChapterNameLines() {
        return mChapterNameLines;
    }

    @Override
    public String getBookId() {
        return mBookId;
    }

    @Override
    public void setBookId(String bookId) {
        mBookId = bookId;
    }

    @Override
    public T getChapterInfo() {
        return mChapterInfo;
    }

    @Override
    public void setChapterInfo(T chapterInfo) {
        mChapterInfo = chapterInfo;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    public TextPage getTextStream() {
        return mTextStream;
    }

    //break chapter contents to pages
    public void breakStreamPages(int width, int height) {
        // A new paint is built from the current reading settings on each call, so a font or size
        // change shows up in the config compared below.
        HMTextPaint textPaint = ReadSettings.createTextPaint();
        PageConfig pageConfig = ChapterNameCutter.cutChapterNameUnsorted(textPaint, textPaint.getFaceId(), width, height);
        String text = getContent();
        // Re-paginates only when there is no stream yet or the layout config changed. A changed
        // config also drops the name lines, so they are cut again for the new geometry.
        if (mTextStream == null || !pageConfig.matches(mTextStream.config)) {
            mChapterNameLines = null;
            if (StringUtils.isNotBlank(text)) {
                // mChapterInfo must already be set here; its chapter id, together with mBookId and
                // the config, forms the cache key.
                int chapterId = mChapterInfo.getChapterId();
                mTextStream = TextPageCache.getCachedStream(mBookId, chapterId, pageConfig);
                if (mTextStream == null) {
                    PageCutter pageCutter = new PageCutter(textPaint, pageConfig, text);
                    mTextStream = pageCutter.cut();
                    // putCachedStream ignores results with no lines or no config, so an empty cut
                    // is redone on the next miss.
                    TextPageCache.putCachedStream(mBookId, chapterId, mTextStream);
                }
            }
        }
        String chapterName = getChapterInfo().getName();
        // Name lines are cut once and then kept until a change of width, height or font clears
        // them above.
        if (HMChapterNameLines.isEmpty(mChapterNameLines)) {
            if (StringUtils.isNotBlank(chapterName)) {
                HMTextPaint fontPaint = ReadSettings.createFontPaint();
                // Name lines are cached by title, width, height and the font paint's face id.
                // Chapters that share a title and layout therefore share one cut result.
                final HMChapterNameLines chapterNameLines =
                        TextPageCache.getCachedChapterNameLines(chapterName, width, height, fontPaint.getFaceId());
                if (HMChapterNameLines.isNotEmpty(chapterNameLines)) {
                    mChapterNameLines = chapterNameLines;
                } else {
                    mChapterNameLines = TextHeaderCutter.cutChapterName(fontPaint, chapterName,
                            ChapterNameCutter.createCutParams(width, height));
                    TextPageCache.putCachedChapterNameLines(chapterName, width, height, fontPaint.getFaceId(), mChapterNameLines);
                }
            }
        }
    }

    /**
     * Each entry in mTextStream.lines is one page. Returns null before pagination or for an empty
     * result, and leaves any out-of-range index to ListUtils.getItem.
     */
    public PageLine getTextPage(int index) {
        if (mTextStream == null || ListUtils.isEmpty(mTextStream.lines)) {
            return null;
        }
        return ListUtils.getItem(mTextStream.lines, index);
    }

    public int getTextPagesCount() {
        return mTextStream == null ? 0 : ListUtils.size(mTextStream.lines);
    }

    /**
     * Maps a character offset in the content to the page that holds it, using
     * TextPage.lineIndexOf; -1 means nothing has been paginated.
     */
    public int offset2TextPageIndex(int offset) {
        if (mTextStream == null || ListUtils.isEmpty(mTextStream.lines)) {
            return -1;
        }
        return mTextStream.lineIndexOf(offset);
    }

    /**
     * Uses StringCutter to find the sentence range around the position and returns that slice
     * trimmed, or null when no range is found.
     */
    public String getSentenceByOffset(int positionInChapter) {
        Range range = StringCutter.findSentence(mContent, positionInChapter);
        if (range == null) {
            return null;
        } else {
            return mContent.substring(range.start, range.end).trim();
        }
    }

    /**
     * Returns 0 for a null chapter and for a page index that yields no line, so offset 0 comes
     * back both for the first page and for a missing one.
     */
    public static int getPageOffset(ChapterBase chapterContent, int page) {
        int offset = 0;
        if (chapterContent != null) {
            PageLine pageLine = chapterContent.getTextPage(page);
            offset = pageLine == null ? 0 : pageLine.getStart();
        }
        return offset;
    }

    public static int getTextPageOffset(ChapterBase chapterContent, int page) {
        int offset = 0;
        if (chapterContent != null) {
            PageLine pageLine = chapterContent.getTextPage(page);
            offset = pageLine == null ? 0 : pageLine.getStart();
        }
        return offset;
    }
}
