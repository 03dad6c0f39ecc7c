/*
 * Accepts files that look like books: not hidden, with an EPUB or TXT extension, and not
 * containing a fixed string in the path. A TXT file must also be at least 50 KB (51200 bytes) or
 * have a non-ASCII path.
 */
package com.alnedex.hmreader.app.biz.shelf;

import java.io.File;
import java.io.FileFilter;

public class SupportedBookFilter implements FileFilter {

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
                // Example: a 20 KB TXT with an ASCII-only path is rejected; a 60 KB one, or a
                // small one with a Chinese name, is accepted.
                boolean tooSmall = file.length() < 1024 * 50;
                boolean illegalCode = path.getBytes("UTF-8").length > path.length();
                if (tooSmall && !illegalCode) {
                    return false;
                }
            } catch (Throwable ignored) {
                return false;
            }
        }

        if (path.contains("com.zalratec.firebird")) {
            return false;
        }

        return true;
    }

}
