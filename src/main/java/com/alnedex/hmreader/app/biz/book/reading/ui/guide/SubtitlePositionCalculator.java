/*
 * Maps a tap on a subtitle line to a character offset in the text from which playback can restart.
 * The tapped line is looked up through the adapter, and missing, blank or empty-range lines are
 * rejected. It then scans the character x positions left of the tap and starts just after the last
 * punctuation mark found. With no mark before the tap, it uses a mark at the line start, the line
 * start itself for a paragraph's first line, or the last mark on the previous line.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.guide;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.reading.bean.HMTextStreamLineWrapper;
import com.alnedex.hmreader.app.biz.book.reading.ui.SubtitleAdapter;
import com.alnedex.hmreader.common.widget.HMLineView;

public class SubtitlePositionCalculator {

    /**
     * 查找到段中的哪个位置被点击
     * @return -1 表示未找到
     */
    public static int findBreakPosition(SubtitleAdapter subtitleAdapter, HMLineView hmLineView,
                                        int linePosition) {
        // -1 is returned only when getLineWrapper returns null.
        int breakPosition = -1;

        HMTextStreamLineWrapper lineWrapper = getLineWrapper(subtitleAdapter, hmLineView,
            linePosition);
        if (lineWrapper != null) {
            // getLineWrapper has already rejected a null click point.
            float x = hmLineView.getClickPoint().x;
            String content = lineWrapper.mLine.text;
            // charX is indexed from 0 within the line, while content is indexed by absolute
            // offsets starting at start.
            int len = lineWrapper.mLine.end - lineWrapper.mLine.start;

            int splitIndex = -1;
            // The loop stops at the first character whose x is not left of the tap, so only
            // earlier characters count, and later marks overwrite earlier ones.
            for (int i = 0; i < len; ++i) {
                if (lineWrapper.mLine.charX[i] < x) {

                    if (StringUtils
                        .containsChar("!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":\n",
                            content.charAt(lineWrapper.mLine.start + i))) {
                        splitIndex = lineWrapper.mLine.start + i;
                    }

                } else {
                    break;
                }
            }

            if (splitIndex >= 0) {
                // Example: line start 100 and a comma at line index 4 left of the tap give
                // splitIndex 104, so playback starts at 105.
                breakPosition = splitIndex + 1;
            } else {
                // 如果点击位置在开头是否标点符号
                if (StringUtils
                    .containsChar("!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":\n",
                        content.charAt(lineWrapper.mLine.start))) {
                    breakPosition = lineWrapper.mLine.start + 1;
                } else if (lineWrapper.mLine.newParagraph) {
                    //如果该行是段首、取行首位置
                    breakPosition = lineWrapper.mLine.start;
                } else {
                    //从上一行末尾向前找标点、找到则取其后的字符为起始位置；否则取本行起始位置
                    HMTextStreamLineWrapper prev = subtitleAdapter.getItem(linePosition - 1);
                    if (prev != null) {
                        int start = prev.mLine.start;
                        int end = prev.mLine.end;

                        int prevPunct = -1;
                        // Scans the previous line from its end backwards and stops at the first
                        // mark, which is that line's last mark. The previous line's offsets are
                        // read from this line's content, so both lines must share one text.
                        for (int i = end - 1; i >= start; i--) {
                            if (StringUtils
                                .containsChar("!\uff01.\u3002?\uff1f\u2026\n\r\uff0c,\uff1a\u201d\u201c\":\n",
                                    content.charAt(i))) {
                                prevPunct = i;
                                break;
                            }
                        }

                        // Example: the previous line spans 60 to 100 with a period at 97, so
                        // playback starts at 98 on the previous line.
                        if (prevPunct >= 0) {
                            breakPosition = prevPunct + 1;
                        } else {
                            breakPosition = lineWrapper.mLine.start;
                        }
                    } else {
                        breakPosition = lineWrapper.mLine.start;
                    }
                }
            }
        }
        return breakPosition;
    }


    private static HMTextStreamLineWrapper getLineWrapper(SubtitleAdapter subtitleAdapter,
                                                          HMLineView hmLineView,
                                                          int linePosition) {
        HMTextStreamLineWrapper lineWrapper = null;
        // Every failed check logs and returns null, which findBreakPosition turns into -1.
        if (hmLineView.getClickPoint() == null || subtitleAdapter == null) {
            Logging.d("SubtitlePlayPositionCaculator",
                "null == clickPosition || null == adapter");
        } else {
            if (subtitleAdapter == null) {
                Logging.d("SubtitlePlayPositionCaculator", "null == mSubtitleAdapter");
            } else {
                lineWrapper = subtitleAdapter.getItem(linePosition);
                if (lineWrapper == null) {
                    Logging.d("SubtitlePlayPositionCaculator", "null == line");
                    lineWrapper = null;
                } else if (StringUtils.isBlank(lineWrapper.mLine.text)) {
                    Logging.d("SubtitlePlayPositionCaculator", "StringUtils.isBlank(line.content)");
                    lineWrapper = null;
                } else if (lineWrapper.mLine.start >= lineWrapper.mLine.end) {
                    Logging.d("SubtitlePlayPositionCaculator", "line.start >= line.end");
                    lineWrapper = null;
                }
            }
        }
        return lineWrapper;
    }
}
