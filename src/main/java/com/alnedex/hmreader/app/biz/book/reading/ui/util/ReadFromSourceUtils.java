/*
 * Sorts an entry-point tag into one of four groups: reading, shelf, detail or audio catalog. Each
 * check is a membership test against its own fixed list, and no tag appears in two lists, so a tag
 * matches at most one method.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui.util;

import com.iflytek.lab.util.StringUtils;

public class ReadFromSourceUtils {

    /**
     * 是否为“阅读”来源
     */
    public static final boolean isReadingSource(String from) {
        return StringUtils.isIn(from, new String[]{"from_read_bottom", "from_menu_listen", "from_menu_anchor"});
    }

    /**
     * 是否为“书架”来源
     */
    public static final boolean isShelfSource(String from) {
        return StringUtils.isIn(from, new String[]{"from_notification", "from_shortcut", "from_bookshelf"});
    }

    /**
     * 是否为“详情”来源
     */
    public static final boolean isDetailSource(String from) {
        return StringUtils.isIn(from,
                new String[]{"from_book_detail", "from_h5", "from_book_detail_cover", "from_listen_recommend"});
    }

    /**
     * 是否为“音频章节目录”来源
     */
    public static final boolean isAudioSource(String from) {
        return StringUtils.isIn(from, new String[]{"from_book_audio_catalog", "from_book_audio_download_complete"});
    }
}
