/*
 * Maps a path's extension to a FileType, ignoring case: "Book.EPUB" gives EPUB, ".txt" gives TXT,
 * and any other extension gives UNSUPPORTED.
 */
package com.alnedex.hmreader.app.biz.shelf;

import com.iflytek.lab.util.FileUtils;

public class BookFileTypes {

    public static FileType detectFileType(String path) {
        FileType type = FileType.UNSUPPORTED;
        String extension = FileUtils.getExtension(path);
        if ("epub".equalsIgnoreCase(extension)) {
            type = FileType.EPUB;
        } else if ("txt".equalsIgnoreCase(extension)) {
            type = FileType.TXT;
        }
        return type;
    }

    public enum FileType {
        UNSUPPORTED,TXT,EPUB,PDF
    }

}
