/*
 * Describes one EPUB download. An allChapters value of 1 selects the full book and any other value
 * selects the partial copy; that choice decides both the URL and the cache key.
 */
package com.alnedex.hmreader.app.biz.user.download.epub;

import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.common.download2.Downloadable;

public class EpubDownloadRequest implements Downloadable {

    public final EpubDownloadInfo info;
    public final int allChapters;

    public EpubDownloadRequest(EpubDownloadInfo info, int allChapters) {
        this.info = info;
        this.allChapters = allChapters;
    }

    @Override
    public String getDownloadableUrl() {
        boolean getAll = (1 == allChapters);
        if (getAll) {
            return info.buildUrl(info.allUrl);
        } else {
            return info.buildUrl(info.freeUrl);
        }
    }

    private String buildDownloadKey() {
        boolean getAll = (1 == allChapters);
        // For bookId 42, allChapters 1 gives EPUB_42_all and allChapters 0 gives EPUB_42_part, so
        // full and partial downloads of one book never share a key.
        return "EPUB_" + info.bookId + "_" + (getAll ? "all" : "part");
    }

    @Override
    public String getDownloadKey() {
        return buildDownloadKey();
    }


    public boolean isAll() {
        return 1 == allChapters;
    }

}
