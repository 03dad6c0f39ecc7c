/*
 * Describes one font download for the generic DownloadTask2 pipeline: it routes the Font through
 * the shared FontDownloadManager, saves into the font directory from FileManager, and derives the
 * local file name from the font's downloadable URL.
 */
package com.alnedex.hmreader.common.download2.font;

import com.iflytek.lab.util.FileUtils;
import com.alnedex.hmreader.app.biz.book.domain.Font;
import com.alnedex.hmreader.common.download2.BaseDownloadManager;
import com.alnedex.hmreader.common.download2.DownloadTask2;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;

public class FontDownloadTask extends DownloadTask2<Font> {

    public FontDownloadTask(Font item) {
        super(item);
    }

    @Override
    protected BaseDownloadManager<Font> getManager() {
        return FontDownloadManager.setupManager();
    }

    @Override
    public File getTargetDir() {
        return FileManager.getFontDir();
    }

    @Override
    public String getFileName() {
        // Fonts whose URLs yield the same file name resolve to the same file in the font
        // directory.
        return FileUtils.getFilenameFromUri(item.getDownloadableUrl());
    }
}
