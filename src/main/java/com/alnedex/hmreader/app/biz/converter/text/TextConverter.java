/*
 * Turns parsed EPUB paragraphs into the text forms used for reading aloud, display and segmenting.
 * collectElements flattens paragraphs into text and image elements, with an EmptyParagraphElement
 * after each non-empty paragraph, and that flat list feeds the other three methods.
 * buildShowContent renders the list with one character per image and per paragraph break.
 * buildPlayContent builds speech text with inserted sentence marks, plus range mappings from
 * speech offsets back to original and show offsets. splitSegments cuts the text into segments
 * whose start offsets follow the same show indexing.
 */
package com.alnedex.hmreader.app.biz.converter.text;

import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.lab.bean.Range;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.biz.book.reading.service.EmptyParagraphElement;
import com.alnedex.hmreader.app.biz.converter.bean.EPubPlayContent;
import com.alnedex.hmreader.app.biz.converter.bean.RangeMapper;
import com.alnedex.hmreader.search.TextSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本转化
 */
public class TextConverter {

    private static final String[] STYLE_TAGS = new String[]{"span", "strong", "b", "em", "i", "strike"};

    //在可以合并分段的情况下插入断句标点符号过滤样式标签数组
    private static boolean isStyleTag(HMPlainTextElement element) {
        if (STYLE_TAGS.length > 0) {
            for (String tag : STYLE_TAGS) {
                if (element.isTag(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empty paragraphs contribute nothing, not even a break marker, and element kinds other than
     * text and images are dropped. The returned list is new and is empty when no paragraph has
     * content.
     */
    public static List<HMParagraphElement> collectElements(List<HMParagraph> paragraphList) {
        List<HMParagraphElement> list = new ArrayList<>();
        if (!ListUtils.isEmpty(paragraphList)) {
            for (HMParagraph p : paragraphList) {
                if (!p.isEmpty()) {
                    for (HMParagraphElement e : p.elements) {
                        if ((e instanceof HMPlainTextElement)
                                || (e instanceof HMImageElement)) {
                            list.add(e);
                        }
                    }
                    list.add(new EmptyParagraphElement());
                }
            }
        }
        return list;
    }


    /**
     * 合成/朗读文本
     */
    public static EPubPlayContent buildPlayContent(List<HMParagraphElement> list) {
        // Three cursors walk the elements in parallel. The play cursor counts speech characters,
        // including inserted marks. The open cursor counts text and images but not paragraph
        // breaks. The show cursor counts text plus one character per image and per paragraph
        // break, matching buildShowContent. Each spoken text element yields one play-to-open and
        // one play-to-show RangeMapper.
        List<RangeMapper> playMappers = new ArrayList<>();
        List<RangeMapper> showMappers = new ArrayList<>();
        if (ListUtils.isEmpty(list)) {
            return new EPubPlayContent("", null, null);
        }
        int playBeginIndex = 0;
        int playEndIndex;
        int openBeginIndex = 0;
        int openEndIndex;
        int showBeginIndex = 0;
        int showEndIndex;
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            HMParagraphElement el = list.get(i);
            if (el instanceof HMPlainTextElement) {
                HMPlainTextElement textElement = (HMPlainTextElement) el;
                String text = textElement.getText();
                int len = StringUtils.length(text);
                //无文本或者是上标字数
                if (len == 0 || textElement.isSupOrSub()) {
                    openBeginIndex += len;
                    showBeginIndex += len;
                } else {
                    // 朗读文本长度，包含插入的断句标点
                    int playLen = len;
                    if (i == size - 1) {
                        sb.append(text);
                    } else {
                        // A "。\n" mark follows each spoken text except the list's last element. It
                        // is also left out when the next element is plain text that is sup/sub or
                        // style-tagged, or when the current element is style-tagged and the next
                        // one is plain text. A following image or paragraph break always gets the
                        // mark.
                        boolean shouldAppendMark = true;
                        HMParagraphElement nextEl = list.get(i + 1);
                        if (nextEl instanceof HMPlainTextElement) {
                            HMPlainTextElement nextTxtEl = (HMPlainTextElement) nextEl;
                            if (nextTxtEl.isSupOrSub()) {
                                shouldAppendMark = false;
                            } else if (isStyleTag(nextTxtEl)) {
                                shouldAppendMark = false;
                            } else if (isStyleTag((HMPlainTextElement) el)) {
                                shouldAppendMark = false;
                            }
                        }
                        if (shouldAppendMark) {
                            sb.append(text).append("。\n");
                            playLen += 2;
                        } else {
                            sb.append(text);
                        }
                    }
                    // Example: for text "ab", text "cd" and a paragraph break, "ab" becomes
                    // "ab。\n" with play range 0–4, open 0–2 and show 0–2. "cd" gets play 4–8, open
                    // 2–4 and show 2–4, and the break then moves the show cursor to 5.
                    playEndIndex = playBeginIndex + playLen;
                    Range playRange = new Range(playBeginIndex, playEndIndex);
                    playBeginIndex = playEndIndex;
                    openEndIndex = openBeginIndex + len;
                    Range originRange = new Range(openBeginIndex, openEndIndex);
                    openBeginIndex = openEndIndex;
                    playMappers.add(new RangeMapper(playRange, originRange));

                    // The show range spans len only, since the inserted mark is not part of the
                    // show text.
                    showEndIndex = showBeginIndex + len;
                    Range showRange = new Range(showBeginIndex, showEndIndex);
                    showBeginIndex += len;
                    showMappers.add(new RangeMapper(playRange, showRange));
                }
            } else if (el instanceof EmptyParagraphElement) {
                // Paragraph breaks exist only in the show text, so only that cursor moves. Images,
                // the remaining kind that collectElements emits, count in both the open and show
                // cursors.
                showBeginIndex++;
            } else {
                showBeginIndex++;
                openBeginIndex++;
            }
        }
        String text = sb.toString();
        // Empty or whitespace-only speech text yields empty content with null mappers, the same
        // result as an empty input list.
        if (StringUtils.isBlank(text)) {
            return new EPubPlayContent("", null, null);
        } else {
            return new EPubPlayContent(text, playMappers, showMappers);
        }

    }

    /**
     * Renders text elements as they are, each image as a single space and each paragraph break as
     * a newline. Its offsets are therefore the show offsets that buildPlayContent and
     * splitSegments compute. Other element kinds are logged and add nothing.
     */
    public static String buildShowContent(List<HMParagraphElement> list) {
        if (ListUtils.isEmpty(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (HMParagraphElement el : list) {
            if (el instanceof HMPlainTextElement) {
                HMPlainTextElement textElement = (HMPlainTextElement) el;
                if (StringUtils.length(textElement.getText()) > 0) {
                    sb.append(textElement.getText());
                }
            } else if (el instanceof HMImageElement) {
                sb.append(" ");
            } else if (el instanceof EmptyParagraphElement) {
                sb.append("\n");
            } else {
                Logging.d("EPubBookUtils", "buildShowContent忽略了类型：" + el.getClass().getName());
            }
        }
        return sb.toString();
    }

    /**
     * 段落分句组装
     */
    public static List<TextSegment> splitSegments(List<HMParagraphElement> list) {
        // Text accumulates in a buffer and is emitted as a TextSegment at its show offset whenever
        // a non-text element, a sup/sub boundary or the last element is reached. Empty text
        // elements are skipped without moving the offset.
        List<TextSegment> textSegments = new ArrayList<>();
        if (!ListUtils.isEmpty(list)) {
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            int paragraphBeginIndex = 0;
            int sentenceBeginIndex = paragraphBeginIndex;
            for (int i = 0; i < size; i++) {
                HMParagraphElement el = list.get(i);
                if (el instanceof HMPlainTextElement) {
                    HMPlainTextElement textEl = (HMPlainTextElement) el;
                    String text = textEl.getText();
                    int len = StringUtils.length(text);
                    //无文本时跳过
                    if (len == 0) {

                    } else if (i == size - 1) {
                        // The final text element is flushed together with any buffered text,
                        // without the blank check that the other flushes apply.
                        sb.append(text);
                        String sentence = sb.toString();
                        textSegments.add(new TextSegment(sentenceBeginIndex, sentence));
                        sb.setLength(0);
                        sentenceBeginIndex += text.length();
                    } else {
                        boolean currIsSupOrSub = textEl.isSupOrSub();
                        HMParagraphElement nextEl = list.get(i + 1);
                        boolean nextIsSupOrSub = nextEl instanceof HMPlainTextElement && ((HMPlainTextElement) nextEl).isSupOrSub();
                        // Text keeps accumulating while the sup/sub state stays the same as the
                        // next element; at a change the current text is appended and the buffer
                        // is flushed.
                        if (currIsSupOrSub == nextIsSupOrSub) {
                            sb.append(text);
                        } else {
                            sb.append(text);
                            String sentence = sb.toString();
                            if (StringUtils.isNotBlank(sentence)) {
                                textSegments.add(new TextSegment(sentenceBeginIndex, sentence));
                            }
                            sb.setLength(0);
                            sentenceBeginIndex += sentence.length();
                        }
                    }
                } else {
                    // Example: for "ab", sup "x", "cd", a paragraph break, an image and "ef", the
                    // segments are "ab" at 0, "x" at 2, "cd" at 3 and "ef" at 7. The break and the
                    // image each add one to the offset, even when the buffer is empty.
                    String sentence = sb.toString();
                    if (StringUtils.isNotBlank(sentence)) {
                        textSegments.add(new TextSegment(sentenceBeginIndex, sentence));
                    }
                    sb.setLength(0);
                    sentenceBeginIndex += sentence.length();
                    // Images and paragraph breaks each take one character in the show text, so the
                    // offset moves past them. Any other non-text element only flushes the buffer.
                    if (el instanceof HMImageElement || el instanceof EmptyParagraphElement) {
                        sentenceBeginIndex++;
                    }
                }
            }
        }
        return textSegments;
    }

}
