/*
 * Models an online chapter. Pricing, order status and ids arrive through public fields or setters,
 * and content goes through setContent, which turns ideographic spaces into plain spaces before
 * storing it. The price is parsed lazily into a float, which isPayChapter combines with the book's
 * charge mode. Equality and ordering both rest on chapterId, and equality also needs a non-null
 * book id. The word count treats each run of ASCII letters and digits as one word and every other
 * character as one. Nested LineInfo and PageInfo are serializable layout records that point back
 * at their chapter, with helpers that print their text spans for logging.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 在线章节概念
 */
@Keep
public class TextChapter extends ChapterBase<TextChapterInfo> implements Serializable, Comparable<TextChapter> {
    /**
     * Order status values are compared with isOrder as strings; isOrdered checks the literal "1"
     * directly.
     */
    public static final String ORDER_STATUS_UNKNOWN = "-1";
    // 未预订
    public static final String ORDER_STATUS_NO = "0";
    // 已预订
    public static final String ORDER_STATUS_YES = "1";

    /**
     * Kept as a string; isValidChapterIndex(String) accepts it only when it parses to a positive
     * integer.
     */
    public String chapterIndex = "";

    public String name;

    @Deprecated public String url;

    public String fileUrl;

    @Deprecated public String mHtmlText;
    public String price;
    public String promotionPrice;
    public String chargeMode;

    public int chapterId;

    public String secretKey;
    public String isOrder;
    public String vouDeduct = "";

    public int vipBookType;
    public int vipStatus;
    // 充值金币数
    public int balance;
    //充值点券数
    public int vouBalance;
    private String orderUrl = "";
    private String code = "";

    /**
     * Cached result of totalWordsCount. 0 doubles as "not computed", so content with no counted
     * characters is recounted on each call. Being transient, the value is recomputed after
     * deserialization.
     */
    private transient int mTotalWordsCount = 0;

    /**
     * -1 marks the parsed price as not yet computed. After the first getPriceInt call it holds the
     * parsed value and is not refreshed by a later setPrice.
     */
    private float priceInt = -1;

    /**
     * Goes through the overriding setContent, so the space replacement applies.
     */
    public TextChapter(String content){
        setContent(content);
    }
    public TextChapter(){}

    /**
     * True only for a TextChapter with a positive parsed price in a book whose charge mode is not
     * "0". For example, price "1.5" with charge mode "2" gives true, while price "abc" parses to
     * the 0.0 fallback and gives false.
     */
    public static boolean isPayChapter(IBook book, IChapter chapter) {
        return book != null && chapter != null && chapter instanceof TextChapter
                && ((TextChapter) chapter).getPriceInt() > 0 && !"0".equals(book.getChargeMode());
    }


    @Override
    public void setContent(String content) {
        // A null argument is ignored and the previous content stays. U+3000 ideographic spaces
        // become ASCII spaces, and the same string is stored in both mContent and mHtmlText.
        if (content != null)
            mContent = mHtmlText = content.replace('\u3000', ' ');
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getPrice() {
        return price;
    }

    public float getPriceInt() {
        if (priceInt < 0) {
            // 0.0 is the fallback for a value that does not parse. A result of 0 is also kept,
            // since the check is for a negative value, so parsing happens at most once.
            priceInt = NumberUtils.parseFloat(price, 0.0f);
        }
        return priceInt;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Two chapters are equal when their chapterId and book id match, provided the other side
        // has a book id. Otherwise the comparison falls back to the inherited identity equality.
        if (obj instanceof TextChapter && ((TextChapter) obj).mBookId != null) {
            TextChapter chapter = (TextChapter) obj;
            return chapter.chapterId == chapterId && chapter.mBookId.equals(mBookId);
        }
        return super.equals(obj);
    }

    public boolean isOrdered() {
        return "1".equals(isOrder);
    }

    public int totalWordsCount() {
        if (mTotalWordsCount == 0) {
            // Counts over the whole content; mContent must not be null here, because its length is
            // read directly.
            mTotalWordsCount = computeWordsCount(mContent, 0, mContent.length());
        }
        return mTotalWordsCount;
    }

    @Override
    public int compareTo(@NonNull TextChapter another) {
        // Orders by ascending chapterId, using the difference of the two ids.
        return chapterId - another.chapterId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never returns null: missing content reads as an empty string, and getContent delegates here.
     */
    public String content() {
        return mContent == null ? "" : mContent;
    }

    public String htmlText() {
        return mHtmlText;
    }

    /**
     * 计算中英文混合字符串里中、英文、数字字数
     */
    private int computeWordsCount(String text, int start, int end) {
        int n = findWordsCount(text, start, end);

        return n;
    }

    /**
     * 结果是用0、1表示查找的长度区间的字符串中连续数字、英文的开始结束位置出现的情况
     */
    private int findWordsCount(String args, int start, int end) {
        // Marks each character 0 if it is an ASCII letter or digit and 1 otherwise. It then counts
        // every position except a 0 that follows another 0, so each letter/digit run counts once.
        // Example: "ab 12中" marks 0,0,1,0,0,1 and counts positions 0, 2, 3 and 5, giving 4.
        int i, n = 0;
        if (args == null || start < 0 || end <= start) {
            return n;
        }
        // Trims only when end lies before the end of the string; a call whose end equals the
        // length, as from totalWordsCount, keeps the whole string.
        if (args.length() > end) {
            args = args.substring(start, end - 1);
        }

        int[] word = new int[args.length()];
        for (i = 0; i < args.length(); i++) {
            char chr = args.charAt(i);
            if ((chr >= 'a' && chr <= 'z') || (chr >= '0' && chr <= '9') || (chr >= 'A' && chr <= 'Z')) {
                word[i] = 0;
            } else {
                word[i] = 1;
            }
        }
        int[] word2 = new int[args.length()];
        for (i = 0; i < word.length; i++) {
            if (i != 0) {
                if (word[i - 1] == 0 && word[i] == 0) {
                    word2[i] = -1;// 此位置是前一个字符为0变成，需要剔除
                } else {
                    word2[i] = word[i];
                }
            } else {
                word2[i] = word[i];
            }
            if (word2[i] != -1) {
                n++;
            }
        }
        return n;
    }

    @Override
    public String getContent() {
        return content();
    }

    public static boolean isValidChapterIndex(String chapterIndex) {
        // Valid only when the value parses to an integer above 0; null, non-numeric text and "0"
        // are all invalid.
        return chapterIndex != null && NumberUtils.parseInt(chapterIndex, -1) > 0;
    }

    private static boolean isValidChapterIndex(int chapterIndex, int totalCount) {
        return chapterIndex > 0 && chapterIndex <= totalCount;
    }

    public static boolean isValidChapterIndex(int chapterIndex) {
        // Applies the same positive check with no real upper bound by passing Integer.MAX_VALUE as
        // the total.
        return isValidChapterIndex(chapterIndex, Integer.MAX_VALUE);
    }

    public static void setExtInfo(TextChapter chapter, String bookId, int chapterId, String chapterIndex) {
        // Does nothing for a null chapter.
        if (chapter != null) {
            chapter.setBookId(bookId);
            chapter.setChapterId(chapterId);
            chapter.setChapterIndex(chapterIndex);
        }
    }

    /**
     * Builds a one-line summary of id, index and name for logs; returns an empty string for null.
     */
    public static String getSimpleInfo(TextChapter chapter) {
        if (chapter == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("chapterId:")
                .append(chapter.getChapterId())
                .append(", chapterIndex:")
                .append(chapter.getChapterIndex())
                .append(", name:")
                .append(chapter.getName());
        return builder.toString();
    }

    @Keep
    public static class LineInfo implements java.io.Serializable {

        public int originX;
        public int originY;
        public int startPosition;
        public int endPosition;
        public TextChapter chapter;
        public int positionOffset = 0; // 当为标题的时候，该值为标题名称以及 part名称, 合计一共多长, 起始和结束之间插入了多长, 为了计算正文部分所用.
        public int width;
        public float textSpacing;
        public float[] textDrawPositions;
        public boolean isParagraphEnd;		// 是否段结束

        @Override
        public String toString() {
            return "LineInfo: start: " + startPosition + ", end: " + endPosition + ", TextCatalogTag: " + originX + ", Y: " + originY + ", offset: " + positionOffset;
        }

        public String lineContent() {
            // Slices the owning chapter's content by the half-open range [startPosition,
            // endPosition); chapter must be set.
            return chapter.content().substring(startPosition, endPosition);
        }

        /**
         * Returns null for a null or empty list. Null entries are skipped but still advance the
         * counter, so the printed numbers match list positions. The text is also written to the
         * debug log.
         */
        public static String printMultiLineInfo(List<LineInfo> lineInfoList) {
            if (ListUtils.isEmpty(lineInfoList)) {
                return null;
            }
            int i = 0;
            StringBuilder result = new StringBuilder();
            for (LineInfo lineInfo : lineInfoList) {
                if (lineInfo != null) {
                    result.append(i).append(": ").append(lineInfo.toString()).append("\n");
                }
                i++;
            }
            String lineInfoString = result.toString();
            Log.d("fgtian", lineInfoString);
            return lineInfoString;
        }

    }

    @Keep
    public static class PageInfo implements java.io.Serializable {
        /**
         * Fixed capacity of 300 lines. toString stops at the first null slot, so filled entries
         * must be contiguous from index 0.
         */
        public LineInfo lines[] = new LineInfo[300];
        public int startPosition;
        public int endPosition; // 实际为最后一个字符的未一个位置.

        public TextChapter chapter;

        public int textSize;
        public String fontName;
        public int screenHeight;

        public PageInfo(TextChapter chapter) {
            this.chapter = chapter;
        }

        public int getChapterId() {
            return chapter.getChapterId();
        }

        public boolean isEmpty() {
            return startPosition == endPosition;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            int contentLength = chapter.mContent.length();
            try {
                // Here endPosition is treated as inclusive: one is added and the end is clamped to
                // the content length. Any exception skips only this page-text line.
                sb.append("P: " + chapter.mContent.substring(startPosition, endPosition + 1 > contentLength ? contentLength : endPosition + 1));
                sb.append("\n");
            } catch (Exception e) {

            }

            for (int i = 0; i < lines.length && lines[i] != null; i++) {
                // Lines with a positive originX get a two-space indent in the dump.
                if (lines[i].originX > 0) {
                    sb.append("  ");
                }
                // Line ends are clamped the same way as the page end, treating endPosition as
                // inclusive.
                int end = lines[i].endPosition + 1 > contentLength ? contentLength : lines[i].endPosition + 1;
                sb.append(chapter.mContent.substring(lines[i].startPosition, end));
                sb.append("\n");
            }


            return sb.toString();
        }
    }

}
