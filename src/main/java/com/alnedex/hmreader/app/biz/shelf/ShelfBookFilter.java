/*
 * Decides whether a scanned file is kept as a local book. It rejects hidden files, unsupported
 * extensions, small TXT files with ASCII-only paths and paths containing a fixed string. It also
 * rejects anything under the scanner's excluded directories.
 */
package com.alnedex.hmreader.app.biz.shelf;

import com.alnedex.hmreader.app.biz.shelf.repository.book.LocalBookScanner;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ShelfBookFilter implements FileFilter {

    private LocalBookScanner repository;

    private List<String> paths;

    public ShelfBookFilter(LocalBookScanner repository) {
        this.repository = repository;
        this.paths = repository.getExcludedDirs();
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }

        String path = file.getAbsolutePath();
        BookFileTypes.FileType type = BookFileTypes.detectFileType(path);
        if (type == BookFileTypes.FileType.UNSUPPORTED) {
            return false;
        }

        if (type == BookFileTypes.FileType.TXT) {
            try {
                boolean tooSmall = file.length() < 1024 * 50;
                // A UTF-8 form longer than the char count means the path holds non-ASCII
                // characters. Example: a 10 KB /a/b.txt is rejected, while the same file under a
                // Chinese name is kept.
                boolean illegalCode = path.getBytes("UTF-8").length > path.length();
                if (tooSmall && !illegalCode) {
                    return false;
                }
            } catch (Throwable ignored) {
                // A failure while reading the length or encoding the path rejects the file.
                return false;
            }
        }

        if (path.contains("com.zalratec.firebird")) {
            return false;
        }

        // Plain prefix match, so an excluded /sdcard/x also excludes /sdcard/xy.
        for (String rootPath : paths) {
            if (path.startsWith(rootPath)) {
                return false;
            }
        }

        return true;
    }

}
