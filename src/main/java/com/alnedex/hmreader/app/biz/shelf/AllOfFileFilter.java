/*
 * Accepts a file only when it is a directory and every wrapped filter accepts it; with an empty
 * filter array, every directory passes.
 */
package com.alnedex.hmreader.app.biz.shelf;

import java.io.File;
import java.io.FileFilter;

final class AllOfFileFilter implements FileFilter {

    private FileFilter[] filters;

    AllOfFileFilter(FileFilter[] filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(File file) {
        boolean all = false;
        if (file.isDirectory()) {
            for (FileFilter filter : filters) {
                if (!filter.accept(file))
                    return all;
            }
            all = true;
        }
        return all;
    }
}
