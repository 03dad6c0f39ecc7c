/*
 * Builds the list of txt and epub files offered for import, either from fixed download folders
 * plus the MediaStore file table or from a recursive walk of storage volumes. loadLocalBooks first
 * returns the item list cached under a fixed key. Only when that cache is empty does it scan, keep
 * entries that are still regular files, fill in display strings and a pinyin sort key, and cache
 * the result. The work runs on the io scheduler, and the result is delivered on the main thread.
 * queryBookFiles and scanBookFiles list only one level of each folder, while scanImportedBooks
 * hands a recursive walk to LocalBookScanner.
 */
package com.alnedex.hmreader.app.biz.shelf.repository.book;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.shelf.StorageUtils;
import com.alnedex.hmreader.app.biz.shelf.SupportedBookFilter;
import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;
import com.alnedex.hmreader.app.biz.shelf.repository.cache.LocalBookItemCache;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.PinyinConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

public final class LocalBookLoader {
    /**
     * The three fixed download folders under the external storage root are listed one level deep
     * by queryBookFiles before the MediaStore query.
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    private static final String QQDownloadDir = externalStorageDir + "/tencent/QQfile_recv";
    private static final String WechatDownloadDir = externalStorageDir + "/tencent/MicroMsg/Download";
    private static final String TIMDownloadDir = externalStorageDir + "/tencent/TIMfile_recv";
    private static final String[] downloadDirs = {QQDownloadDir, WechatDownloadDir, TIMDownloadDir};

    /**
     * Emits one DTO and then completes. That DTO is the cached list with error type 0, a freshly
     * scanned list with error type 0, or error type 6 with no data when the scan finds nothing.
     * The tag is copied into the DTO so callers can match replies to requests.
     */
    public static Observable<DTO<List<LocalBookItem>>> loadLocalBooks(final Context context, final Object tag, final boolean scanImported) {
        return Observable.create(new ObservableOnSubscribe<DTO<List<LocalBookItem>>>() {
            @Override
            public void subscribe(ObservableEmitter<DTO<List<LocalBookItem>>> e) throws Exception {
                // A non-empty cache wins regardless of scanImported, so changing the scan mode has
                // no effect until the cache under this key is empty.
                List<LocalBookItem> cachedItems = LocalBookItemCache.getItems("local.book.item.cache");
                DTO<List<LocalBookItem>> dto = new DTO<>();
                if(ListUtils.isNotEmpty(cachedItems)) {
                    dto.setTag(tag).setErrorType(0).setData(cachedItems);
                    RxUtils.onNextAndComplete(e, dto);
                } else {
                    List<LocalBookItem> items = null;
                    if (scanImported) {
                        items = scanImportedBooks(context);
                    } else {
                        items = queryBookFiles(context);
                    }

                    List<LocalBookItem> fileItems = new ArrayList<>();
                    if (ListUtils.isEmpty(items)) {
                        dto.setTag(tag).setErrorType(6);
                    } else {
                        for (LocalBookItem item : items) {
                            // Entries whose path no longer names a regular file, such as deleted
                            // files or directories, are dropped before formatting and caching.
                            File itemFile = new File(item.getFilePath());
                            if (itemFile.isFile()) {
                                item.fileSizeStr = FileUtils.formatSize(item.fileSizeLong);
                                item.fileModifyStr = DateTimeUtil.millsToNYR(item.fileModifyTime);
                                // The file name is converted to pinyin and upper-cased to form a
                                // sort key. If its first character is not a letter, a '#' is
                                // prepended, so a spelling of 123ABC becomes #123ABC and groups
                                // apart from names that start with a letter.
                                item.fileNameSpell = PinyinConverter.getInstance().toPinyin(item.fileName).toUpperCase();
                                if (Character.isLetter(item.fileNameSpell.charAt(0))) {
                                    Logging.d("localbook2", "subscribe: 是字母开头 =" + item.fileNameSpell);
                                } else {
                                    item.fileNameSpell = "#" + item.fileNameSpell;
                                    Logging.d("localbook2", "subscribe: 不是字母开头 =" + item.fileNameSpell);
                                }
                                fileItems.add(item);
                            }
                        }

                        // The filtered list is cached, not the raw scan, so later calls return
                        // items that already passed the file checks.
                        LocalBookItemCache.cacheItems("local.book.item.cache", fileItems);
                        dto.setTag(tag).setErrorType(0).setData(fileItems);
                    }
                    RxUtils.onNextAndComplete(e, dto);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Combines two sources: entries from the download folders, and MediaStore rows whose data path
     * ends in .epub or .txt, ordered by date added. Rows whose path contains the fixed package
     * string are skipped, as are files rejected by SupportedBookFilter.
     */
    private static List<LocalBookItem> queryBookFiles(Context context) {

        SupportedBookFilter filter = new SupportedBookFilter();
        List<LocalBookItem> items = new ArrayList<>();

        for (String downloadDir : downloadDirs) {
            if (!StringUtils.isEmpty(downloadDir)) {
                File file = new File(downloadDir);
                if (file.exists()) {
                    List<LocalBookItem> localBookItems = scanBookFiles(file);
                    if (ListUtils.isNotEmpty(localBookItems)) {
                        items.addAll(localBookItems);
                        Log.d("localbook9", "queryFiles: " + localBookItems.toString());
                    }
                }
            }
        }

        List<LocalBookItem> localBookItemList = new ArrayList<>();
        //扫描系统数据库
        String[] projection = {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED
        };
        String selection = MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.DATA + " like ?";

        String[] selectionArgs = {"%.epub", "%.txt"};

        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(Uri.parse("content://media/external/file"), projection,
                            selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                int pathCol = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeCol = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                // Inside this do-while, continue jumps to the moveToNext() condition, so skipped
                // rows still advance the cursor and the loop ends after the last row.
                do {
                    LocalBookItem localBookItem = new LocalBookItem();
                    String path = cursor.getString(pathCol);
                    if (path.contains("com.zalratec.firebird")) {
                        //不扫描app中的
                        continue;
                    }

                    long size = cursor.getLong(sizeCol);
                    File file = new File(path);
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (!filter.accept(file)) {
                        continue;
                    }
                    localBookItem.fileModifyTime = file.lastModified();
                    localBookItem.filePath = path;
                    localBookItem.fileName = FileUtils.getFileNameWithoutSuffix(file);
                    localBookItem.fileSizeLong = size;
                    // The extension is the text after the last dot of the name, which itself
                    // follows the last slash. For example, /sd/a.b.TXT gives TXT, which matches
                    // case-insensitively as a txt book; any other extension leaves fileType at its
                    // default.
                    String prefix = name.substring(name.lastIndexOf('.') + 1);
                    if ("txt".equalsIgnoreCase(prefix)) {
                        localBookItem.fileType = LocalBook.TYPE_TXT;
                    } else if ("epub".equalsIgnoreCase(prefix)) {
                        localBookItem.fileType = LocalBook.TYPE_EPUB;
                    }

                    localBookItemList.add(localBookItem);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally so it is released even if the query or a row read
            // throws.
            FileUtils.closeCursor(cursor);
        }
        // removeAll relies on LocalBookItem equality. MediaStore entries equal to a
        // download-folder entry are dropped, and the download-folder entries are then appended, so
        // each such file appears once, at the end of the list.
        localBookItemList.removeAll(items);
        localBookItemList.addAll(items);
        return localBookItemList;
    }

    /**
     * Lists only one level of the directory. Returns null when the listing is null or empty;
     * otherwise returns a list, possibly empty, of readable non-directory files with txt or epub
     * format.
     */
    public static List<LocalBookItem> scanBookFiles(File directory) {
        File[] files = FileUtils.filterSortFileByName(directory);
        if (files != null && files.length != 0) {
            List<LocalBookItem> localBookItemList = new ArrayList<>();
            for (File file : files) {
                if (!file.canRead()) {
                    continue;
                }

                //如果不是目录的话,则过滤所有后缀名不是epub或txt的文件
                LocalBookItem localBookItem = null;
                if (!file.isDirectory() && (FileUtils.isSpecifyFormatFile(file, "txt")
                        || FileUtils.isSpecifyFormatFile(file, "epub"))) {
                    localBookItem = new LocalBookItem();
                    String absolutePath = file.getAbsolutePath();
                    localBookItem.fileModifyTime = file.lastModified();
                    localBookItem.filePath = absolutePath;
                    localBookItem.fileName = FileUtils.getFileNameWithoutSuffix(file);
                    localBookItem.fileSizeLong = file.length();
                    if (FileUtils.isSpecifyFormatFile(file, "txt")) {
                        localBookItem.fileType = LocalBook.TYPE_TXT;
                    } else if (FileUtils.isSpecifyFormatFile(file, "epub")) {
                        localBookItem.fileType = LocalBook.TYPE_EPUB;
                    }
                }
                if (localBookItem != null) {
                    localBookItemList.add(localBookItem);
                }
            }
            return localBookItemList;
        } else {
            return null;
        }
    }

    /**
     * Uses the FileManager volume paths as scan roots. When that array is null or empty, it falls
     * back to the StorageUtils storage directories, then runs a recursive LocalBookScanner walk
     * over the roots.
     */
    private static List<LocalBookItem> scanImportedBooks(Context context) {
        String[] paths = FileManager.getVolumePaths(context);
        File[] dirs = null;
        if (paths != null && paths.length > 0) {
            dirs = new File[paths.length];
            for (int i = 0; i < paths.length; i++) {
                File dir = new File(paths[i]);
                dirs[i] = dir;
            }
        }

        if (dirs == null) {
            Collection<File> storageDirs = StorageUtils.getStorageDirs(context);
            dirs = storageDirs.toArray(new File[0]);
        }

        LocalBookScanner recentScanner = new LocalBookScanner();
        Logging.i("localbook", "localbook file[] = " + dirs);
        recentScanner.setSources(context, dirs);
        List<LocalBookItem> importedFileInfoHelpers = recentScanner.scanLocalBooks();
        Logging.i("localbook", "importedFileInfoHelpers = " + importedFileInfoHelpers.toString());
        return importedFileInfoHelpers;
    }
}
