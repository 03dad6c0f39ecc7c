/*
 * Walks storage directories recursively and collects the files accepted by ShelfBookFilter as
 * LocalBookItem entries typed txt or epub. setSources must be called before scanLocalBooks. Until
 * then, or while external storage is unmounted, scanLocalBooks returns the localBookItems field
 * list unchanged. The filter is built with this scanner, and getExcludedDirs reads the same
 * context and scan directories that setSources stored.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import android.content.Context;
import android.util.Log;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.ShelfBookFilter;
import com.alnedex.hmreader.app.biz.shelf.StorageUtils;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.common.storage.FileManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * 本地书扫面
 */
public class LocalBookScanner {

    private Context context = null;
    private File[] scanDirs = null;
    /**
     * Returned as-is when no scan happens; a scan that runs builds and returns a new list instead
     * of filling this one.
     */
    List<LocalBookItem> localBookItems = new LinkedList<>();

    /**
     * 设置扫描目录
     */
    public void setSources(Context context, File[] dirs) {
        // The assert only runs when assertions are enabled; otherwise a null context is stored
        // without any check.
        assert context != null;
        this.context = context;
        scanDirs = dirs;
    }

    /**
     * Yields one copy of the fixed package string per storage directory, or an empty list when no
     * scan directories are set. The entries do not depend on the directory values.
     */
    public List<String> getExcludedDirs() {
        List<String> result = new LinkedList<>();
        if (scanDirs != null && scanDirs.length > 0) {
            Collection<File> storageDirs = StorageUtils.getStorageDirs(context);
            for (File dir : storageDirs) {
                result.add("com.zalratec.firebird");
            }
        }
        return result;
    }

    /**
     * 扫描待导入书籍
     */
    public List<LocalBookItem> scanLocalBooks() {
        List<LocalBookItem> localBookItemList = localBookItems;
        // Iterative depth-first walk with an explicit stack. Each popped directory is listed and
        // its visible subdirectories are pushed; every other entry, including hidden directories,
        // goes to the filter.
        if (!FileManager.isExternalStorageUnmounted() && scanDirs != null && scanDirs.length != 0) {
            localBookItemList = new LinkedList<>();
            FileFilter filter = new ShelfBookFilter(this);
            Stack<File> pending = new Stack<>();
            for (File dir : scanDirs) {
                pending.push(dir);
            }
            while (!pending.isEmpty()) {
                File file = pending.pop();
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // listFiles returns null for unreadable directories or I/O errors, and those
                    // directories are skipped.
                    if (files == null) {
                        continue;
                    }
                    for (File file2 : files) {
                        if (!file2.isHidden() && file2.isDirectory()) {
                            pending.push(file2);
                        } else {
                            if (filter.accept(file2)) {
                                Log.i("localbook2", "a: file2 = " + file2);
                                LocalBookItem localBookItem = new LocalBookItem();
                                String absolutePath = file2.getAbsolutePath();
                                localBookItem.fileModifyTime = file2.lastModified();
                                localBookItem.filePath = absolutePath;
                                localBookItem.fileName = FileUtils.getFileNameWithoutSuffix(file2);
                                localBookItem.fileSizeLong = file2.length();
                                // Files that are neither txt nor epub by format keep the default
                                // fileType.
                                if (FileUtils.isSpecifyFormatFile(file2, "txt")) {
                                    localBookItem.fileType = LocalBook.TYPE_TXT;
                                } else if (FileUtils.isSpecifyFormatFile(file2, "epub")) {
                                    localBookItem.fileType = LocalBook.TYPE_EPUB;
                                }
                                localBookItemList.add(localBookItem);
                            }
                        }
                    }
                }
            }
            if (ListUtils.isNotEmpty(localBookItemList)) {
                Logging.d("localbook2", "localBookItemList = " + localBookItemList.size());
            }
        }

        return localBookItemList;
    }
}
