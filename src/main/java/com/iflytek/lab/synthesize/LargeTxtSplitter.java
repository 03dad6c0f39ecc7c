/*
 * Splits a long text into paragraphs no longer than a word limit, then hands them out again packed
 * into chunks that stay within the same limit. split() breaks the text on a separator and cuts any
 * over-long piece near the limit, at a punctuation mark when one lies close enough. Each piece
 * records the text that stood before it. A ParaVisitor reads the outer paragraph list and limit
 * live and joins neighbouring pieces with their recorded separators. split() and clear() empty the
 * list and replace the default visitor, so visitors taken earlier keep their old positions.
 */
package com.iflytek.lab.synthesize;

import android.text.TextUtils;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;

public class LargeTxtSplitter {
    public static final String TAG = "LargeTxtSplitter";

    /** 分割超长段尾后向前回溯标点次数 */
    private static final int BACK_SEARCH_TIMES = 100;

    /** 默认超长段阀值（字数） */
    private static final int DEFAULT_MAX_WORD = 500;

    private static final String DEFAULT_SPLITTER = "\n";

    /**
     * Passed to String.split, so it is read as a regular expression; it is also stored as the
     * separator before each unsplit paragraph.
     */
    private String mSplitter = DEFAULT_SPLITTER;

    private int mMaxWord = DEFAULT_MAX_WORD;

    private List<Paragraph> mParagraphs = new ArrayList<Paragraph>();

    private ParaVisitor mParaVisitor = new ParaVisitor();

    public void split(String largeText) {
        // State from an earlier call is dropped first, even when the new text turns out to be
        // empty.
        mParagraphs.clear();
        mParaVisitor = new ParaVisitor();

        if (TextUtils.isEmpty(largeText)) {
            if (Logging.isEnabled())
                Logging.d(TAG, "split() largeText is empty, return");
            return;
        }

        if (Logging.isEnabled())
            Logging.d(TAG, "split() largeText length = " + largeText.length());

        // String.split drops trailing empty strings, so blank lines at the very end vanish, while
        // blank lines inside the text leave an empty paragraph.
        String[] splitParas = largeText.split(mSplitter);

        if (Logging.isEnabled())
            Logging.d(TAG, "split() split with '\n', split " + splitParas.length + " paragraphs");

        String splitterBefore = null;
        int normalCount = 0;
        int largeCount = 0;
        for (int i = 0; i < splitParas.length; i++) {
            String paraContent = splitParas[i];
            if (paraContent.length() <= mMaxWord) {
                // 当前正常段，直接添加
                Paragraph para = new Paragraph(paraContent);
                // Every unsplit paragraph records the separator, the first one too; getNextParas
                // never emits the separator of a chunk's first paragraph.
                para.setSplitterBefore(mSplitter);
                add(para, true);
                normalCount++;
            } else {
                // 当前超长段，进行分割
                splitterBefore = mSplitter;
                while (paraContent.length() > mMaxWord) {
                    int split = mMaxWord - 1;
                    boolean isSearch = false;
                    // Scans downward from index maxWord-1 over at most 100 characters and never
                    // below 0; with the default 500 that is indices 499 down to 400.
                    for (int i_s = split; i_s > (mMaxWord - 1 - BACK_SEARCH_TIMES) && i_s >= 0; i_s--) {
                        if (ValueUtils.isPunctuation(paraContent.charAt(i_s))) {
                            split = i_s;
                            isSearch = true;
                            break;
                        }
                    }
                    if (isSearch) {
                        // The punctuation mark is left out of this piece and becomes the next
                        // piece's separator, so rejoining gives back the text. For example, a
                        // 1200-char paragraph whose last mark in range sits at 480 gives a piece
                        // of chars 0..479. Char 480 becomes the separator, and 719 chars remain
                        // for the next round.
                        Paragraph para = new Paragraph(paraContent.substring(0, split));
                        para.setSplitterBefore(splitterBefore);
                        add(para, false);

                        splitterBefore = "" + paraContent.charAt(split);
                        paraContent = paraContent.substring(split + 1);
                    } else {
                        // 用完了BACK_SEARCH_TIMES次机会还是没有发现标点
                        Paragraph para = new Paragraph(paraContent.substring(0, mMaxWord));
                        para.setSplitterBefore(splitterBefore);
                        add(para, false);

                        splitterBefore = "";
                        paraContent = paraContent.substring(mMaxWord);
                    }
                }
                // 上面超长段分割剩下的尾段
                if (!paraContent.isEmpty()) {
                    Paragraph para = new Paragraph(paraContent);
                    para.setSplitterBefore(splitterBefore);
                    add(para, false);
                }
                largeCount++;
            }
        }

        if (Logging.isEnabled())
            Logging.d(TAG, "split() normal count = " + normalCount + ", largeCount = " + largeCount +
                    " final count = " + mParagraphs.size());
    }

    private void add(Paragraph para, boolean isFull) {
        int index = mParagraphs.size();
        String content = para.getContent();
        // 取段落的前十个字作为调试标识
        String label = content.substring(0, content.length() <= 10 ? content.length() : 10);
        if (Logging.isEnabled())
            Logging.d(TAG, "add() paragraph " + index + " first sentence = '" + label + "' isFull = " + isFull);
        mParagraphs.add(para);
    }

    public void clear() {
        mParagraphs.clear();
        mParaVisitor = new ParaVisitor();
    }

    public void setSplitter(String splitter) {
        this.mSplitter = splitter;
    }

    public void setMaxWord(int maxWord) {
        this.mMaxWord = maxWord;
    }

    public int getMaxWord() {
        return mMaxWord;
    }

    public int getTotalParas() {
        int totalPara = 0;
        // Counts chunks, not paragraphs, by draining a fresh visitor, so the default visitor's
        // position is untouched; each call walks the whole list.
        ParaVisitor visitor = newParaVisitor();
        while (visitor.hasNextParas()) {
            visitor.getNextParas();
            totalPara++;
        }
        return totalPara;
    }

    public ParaVisitor getDefaultVisitor() {
        // A reference fetched before split() or clear() still points to the replaced visitor, not
        // the new one.
        return mParaVisitor;
    }

    public void setParaVisitor(ParaVisitor paraVisitor) {
        this.mParaVisitor = paraVisitor;
    }

    public ParaVisitor newParaVisitor() {
        return new ParaVisitor();
    }

    public class ParaVisitor {
        // 游标的起始位置和结束位置都是mParagraphs的索引
        private int mBeginParaIndex = -1;
        private int mEndParaIndex = -1;

        private int mBeginParaOffset;

        private String mParasText;

        public int getBeginParaIndex() {
            return mBeginParaIndex;
        }

        public void setBeginParaIndex(int beginParaIndex) {
            this.mBeginParaIndex = beginParaIndex;
        }

        public int getEndParaIndex() {
            return mEndParaIndex;
        }

        public void setEndParaIndex(int endParaIndex) {
            this.mEndParaIndex = endParaIndex;
        }

        public int getBeginParaOffset() {
            return mBeginParaOffset;
        }

        public void setBeginParaOffset(int beginParaOffset) {
            this.mBeginParaOffset = beginParaOffset;
        }
        
        public boolean hasNextParas() {
            boolean hasNextParas = false;
            // False for an empty list, or once the last paragraph has been handed out.
            if (!mParagraphs.isEmpty()) {
                int beginIndex = mEndParaIndex + 1;
                if(beginIndex >= 0 
                        && beginIndex < mParagraphs.size()) {
                    hasNextParas = true;
                }   
            }
            return hasNextParas;
        }

        public String getNextParas() {
            String nextParas = null;
            if (hasNextParas()) {
                mBeginParaIndex = mEndParaIndex + 1;

                StringBuilder nextParasBuilder = new StringBuilder();

                int i = mBeginParaIndex;
                for (; i < mParagraphs.size(); i++) {
                    Paragraph para = mParagraphs.get(i);
                    // The first paragraph is always taken whole and without its separator, so each
                    // call advances by at least one paragraph.
                    if (nextParasBuilder.length() == 0) {
                        nextParasBuilder.append(para.getContent());
                    } else {
                        int nextLength = nextParasBuilder.length() + para.getSplitterBefore().length()
                                + para.getContent().length();
                        // With limit 500 and "\n" separators, pieces of 300, 150 and 100 chars
                        // give running lengths 300, 451, then 552. The chunk stops after the
                        // second piece, and the next call starts at the third.
                        if (nextLength > mMaxWord) {
                            break;
                        } else {
                            nextParasBuilder.append(para.getSplitterBefore()).append(para.getContent());
                        }
                    }
                }

                mEndParaIndex = i - 1;

                // 根据开始位置，重新计算开始字符位置
                mBeginParaOffset = mBeginParaIndex;
                for (i = 0; i < mBeginParaIndex; i++) {
                    Paragraph para = mParagraphs.get(i);
                    mBeginParaOffset = mBeginParaOffset + para.getContent().length();
                }

                nextParas = nextParasBuilder.toString();

                mParasText = nextParas;
            }
            // Null when nothing is left.
            return nextParas;
        }

        public String getParasText() {
            return mParasText;
        }

        public ParaVisitor copy() {
            // Snapshots position and last text on the same splitter, so one can read ahead without
            // moving this visitor.
            ParaVisitor clone = new ParaVisitor();
            clone.mBeginParaIndex = mBeginParaIndex;
            clone.mEndParaIndex = mEndParaIndex;
            clone.mBeginParaOffset = mBeginParaOffset;
            clone.mParasText = mParasText;
            return clone;
        }

    }

    private class Paragraph {

        private String mContent;

        /**
         * Text that stood before this piece in the source: the separator for a whole paragraph,
         * the punctuation mark cut at, or empty after a hard cut.
         */
        private String mSplitterBefore;

        public Paragraph(String content) {
            this.mContent = content;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        public String getSplitterBefore() {
            return mSplitterBefore;
        }

        public void setSplitterBefore(String splitterBefore) {
            this.mSplitterBefore = splitterBefore;
        }

    }
}
