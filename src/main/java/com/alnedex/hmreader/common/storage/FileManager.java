/*
 * Maps books, chapters, catalogs, covers, EPUBs, fonts, anchor files and audio to paths under the
 * app's external files and cache roots, creating folders on demand. Both roots are looked up
 * lazily from the application context and kept in static fields once non-null, and most helpers
 * are static while chapter, anchor and audio paths go through the singleton. Downloaded chapters
 * live under files/book/<id>/chapter, while cached chapters go under the cache root in either
 * chapter (recently bought) or chapter2 (ordinary). The two folder-deletion helpers run on the
 * caller's thread or on CommonExecutor and report failures rather than throw them.
 */
package com.alnedex.hmreader.common.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MD5Util;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.bean.TextCatalog;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileManager {
    
    private static FileManager instance;
    private static File filesDir;   // 持久存储沙箱路径
    private static File cacheDir; // 缓存沙箱路径

    private FileManager() {

    }

    public static FileManager getInstance() {
        // Double-checked locking creates the single instance on first use and returns the same one
        // afterwards.
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }
        return instance;
    }

    private static File getCacheDir() {
        // The value is kept only once non-null; getExternalCacheDir returns null while external
        // storage is unavailable, and then the lookup is retried on the next call.
        if (cacheDir == null) {
            Context context = IflyApplication.getApp().getApplicationContext();
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir;
    }

    private static File getFilesDir() {
        if (filesDir == null) {
            Context context = IflyApplication.getApp().getApplicationContext();
            // An empty type name yields the root of the app's external files directory, cached
            // with the same retry-on-null rule as the cache root.
            filesDir = context.getExternalFilesDir("");
        }
        return filesDir;
    }

    /**
     * 判断sdcard是否被卸出或者不存在
     */
    public static boolean isExternalStorageUnmounted() {
        String state = Environment.getExternalStorageState();
        // Any state other than mounted, including mounted read-only, counts as unmounted.
        return !state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null when the reflective call fails, after passing the error to ExceptionHandler.
     */
    public static String[] getVolumePaths(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            // getVolumePaths是隐藏接口，通过反射调用
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return paths;
    }

    /**
     * 取得指定书籍的沙盒目录。
     */
    public File getBookDir(String bookId) {
        File dataDir = getFilesDir();
        // Only builds the path, e.g. <files>/book/42; nothing is created on disk.
        return new File(dataDir, "book" + "/" + bookId);
    }

    // ==========================================================章节===========================================================
    private String getChapterFileName(int chapterId) {
        return chapterId + ".html";
    }

    // 获取章节相对路径
    private String getChapterRelativePath(String bookId) {
        return "book" + "/" + bookId + "/" + "chapter";
    }

    /**
     * 取得指定书籍所在的沙盒目录。
     */
    public File getChapterDir(String bookId, boolean create) {
        File dataDir = getFilesDir();
        File dir = new File(dataDir, getChapterRelativePath(bookId));
        // Folders are made only when create is true, so lookups such as isChapterDownloaded leave
        // no empty folders behind.
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 创建书籍的沙盒目录。
     */
    public void createChapterDir(String bookId) {
        getChapterDir(bookId, true);
    }

    /**
     * 取得指定书籍指定章节所在的沙盒文件。
     *
     * @param create 不存在的话创建
     */
    public String getChapterFilePath(String bookId, int chapterId, boolean create) {
        // Example: book 42, chapter 7 gives <files>/book/42/chapter/7.html; with create the parent
        // folder exists afterwards, but the file itself is never created here.
        return new File(getChapterDir(bookId, create), getChapterFileName(chapterId)).getAbsolutePath();
    }

    /**
     * 删除指定书籍所在的沙盒目录。
     *
     * @param sync 是否是同步操作，false标识异步操作
     */
    public static void deleteChapterDir(final String bookId, boolean sync) {
        // With sync true the deletion runs on the caller's thread and is done on return; otherwise
        // it is queued on CommonExecutor. The lookup passes create false, so deleting never makes
        // the folder first.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.delete(getInstance().getChapterDir(bookId, false));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        };
        if (sync) {
            runnable.run();
        } else {
            CommonExecutor.execute(runnable);
        }
    }

    /**
     * 是否章节下载完毕。
     */
    public boolean isChapterDownloaded(String bookId, int chapterId) {
        String chapterPath = getChapterFilePath(bookId, chapterId, false);
        File file = new File(chapterPath);
        // A file that exists but is empty counts as not downloaded.
        return file.exists() && file.length() > 0;
    }

    // 上面章节相关的路径使用的是filesDir目录，下面的缓存章节使用getExternalCacheDir()
    // get *****************************************缓存章节*********************************************************************
    // 获取缓存章节的目录
    private File getCacheChapterDir(String bookId, boolean mkdir, boolean recentBought) {
        File cacheDir = getCacheDir();
        // Uses the cache root, not the files root, so these chapters are kept apart from the
        // downloaded ones even where the relative path is the same.
        File cacheChapterDir = new File(cacheDir, getChapterSubPath(bookId, recentBought));
        if (mkdir && !cacheChapterDir.exists()) {
            cacheChapterDir.mkdirs();
        }
        return cacheChapterDir;
    }

    // 获取章节子目录，目录分为最近购买和普通缓存
    private String getChapterSubPath(String bookId, boolean recentBought) {
        // Example: book 42 gives book/42/chapter when recently bought and book/42/chapter2
        // otherwise.
        return recentBought ? "book" + "/" + bookId + "/" + "chapter" : "book" + "/" + bookId + "/" + "chapter2";
    }

    public String getCacheChapterFilePath(String bookId, int chapterId, boolean create) {
        // Same location as getCacheChapterFile, returned as an absolute path string; both use the
        // recently-bought folder.
        return new File(getCacheChapterDir(bookId, create, true), getChapterFileName(chapterId)).getAbsolutePath();
    }

    public String getNoBuyChapterFilePath(String bookId, int chapterId, boolean create) {
        // Uses the ordinary chapter2 folder and adds a .nobuy suffix, e.g.
        // <cache>/book/42/chapter2/7.html.nobuy, so it never shares a name with getChapter2File's
        // 7.html.
        return new File(getCacheChapterDir(bookId, create, false), getChapterFileName(chapterId)).getAbsolutePath() + ".nobuy";
    }

    public File getCacheChapterFile(String bookId, int chapterId, boolean create) {
        return new File(getCacheChapterDir(bookId, create, true), getChapterFileName(chapterId));
    }

    public File getChapter2File(String bookId, int chapterId, boolean create) {
        return new File(getCacheChapterDir(bookId, create, false), getChapterFileName(chapterId));
    }

    /**
     * 删除缓存章节目录（最近购买和普通缓存）。
     *
     * @param sync 是否是同步操作，false标识异步操作
     */
    public static void deleteBookCache(final String bookId, boolean sync) {
        // Both cache folders are removed in order inside one try block, so an exception from the
        // first deletion skips the second.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //删除最近购买
                    FileUtils.delete(getInstance().getCacheChapterDir(bookId, false, true));
                    //删除普通
                    FileUtils.delete(getInstance().getCacheChapterDir(bookId, false, false));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
        };
        if (sync) {
            runnable.run();
        } else {
            CommonExecutor.execute(runnable);
        }
    }

    /**
     * 是否书籍章节缓存完毕。
     */
    public boolean isCacheChapterDownloaded(String bookId, int chapterId) {
        String chapterPath = getCacheChapterFilePath(bookId, chapterId, false);
        File file = new File(chapterPath);
        return file.exists() && file.length() > 0;
    }

    // ==========================================================目录===========================================================
    /**
     * 取得指定书籍目录文件名。
     */
    private static String getCatalogFileName(IBook book, int version) {
        if (book == null)
            throw new IllegalArgumentException("book is null");

        String filename;
        // Book names include the storage medium; LocalBook names carry the version, e.g. id 42
        // with version 3 gives 42.v3.cat; any other IBook uses only the id, e.g. 42.cat, and
        // ignores version.
        if (book instanceof Book) {
            filename = book.getBookId() + "." + ((Book) book).getStorageMedium() + "." + ".cat";

        } else {
            if (book instanceof LocalBook) {
                filename = book.getBookId() + ".v" + version + ".cat";
            } else {
                filename = book.getBookId() + ".cat";
            }
        }

        return filename;
    }

    /**
     * 判断目录中的所有章节是否都已下载。
     */
    public boolean isCatalogComplete(Book book, TextCatalog catalog, int type) {
        // A missing or empty catalog is reported as incomplete rather than trivially complete.
        if (catalog == null || ListUtils.isEmpty(catalog.catalog)) {
            return false;
        }

        int chapterNum = catalog.catalog.size();
        List<File> chapterDirs = new ArrayList<>();
        chapterDirs.add(getChapterDir(book.getBookId(), false));
        // For type 2 a chapter may also sit in the recently-bought cache folder; for other types
        // only the downloaded folder counts.
        if (type == 2) {
            chapterDirs.add(getCacheChapterDir(book.getBookId(), false, true));
        }
        return isAllChaptersDownloaded(catalog.catalog, 0, chapterNum, chapterDirs);
    }

    /**
     * True only when every chapter at indexes from (inclusive) to to (exclusive) has a
     * <chapterId>.html in at least one of the given folders.
     */
    public boolean isAllChaptersDownloaded(List<TextChapterInfo> chapterInfoList, int from, int to, List<File> checkChapterDirs) {
        long start = System.currentTimeMillis();
        try {
            if (ListUtils.isEmpty(chapterInfoList) || ListUtils.isEmpty(checkChapterDirs)) {
                return false;
            }

            int chapterNum = chapterInfoList.size();

            // An end beyond the list is clamped: with 5 chapters and to 10, to becomes 5, and from
            // 5 then returns false as an empty range.
            to = Math.min(to, chapterNum);
            if (from >= to) {
                return false;
            }

            Set<String> chapterSet = new HashSet<>();
            // Each folder is listed once and full paths go into a set, so the per-chapter check
            // below is a set lookup; a missing folder lists as null and is skipped.
            for (File chapterDir : checkChapterDirs) {
                String[] chapterNames = chapterDir.list();
                if (chapterNames != null && chapterNames.length > 0) {
                    for (String chapterName : chapterNames) {
                        chapterSet.add(chapterDir.getAbsolutePath() + "/" + chapterName);
                    }
                }
            }

            // No files in any folder means the non-empty range cannot be complete.
            if (chapterSet.isEmpty()) {
                return false;
            }

            for (int i = from; i < to; i++) {
                int chapterId = chapterInfoList.get(i).getChapterId();
                boolean exists = false;
                for (File dir : checkChapterDirs) {
                    // Built in the same absolute-path-plus-slash form as the set entries so the
                    // strings match exactly.
                    String localVirtualPath = dir.getAbsolutePath() + "/" + getChapterFileName(chapterId);
                    if (chapterSet.contains(localVirtualPath)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    return false;
                }
            }

            return true;
        } finally {
            // Runs on every exit, including the early false returns, logging the elapsed
            // milliseconds.
            Logging.d("FileManager", "isAllChaptersDownloaded耗时：" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * 取得网络书籍目录文件。
     */
    public static File getCatalogFile(IBook book, boolean create) {
        // Local books need an explicit version to choose their catalog name, so this entry point
        // refuses them.
        if (book instanceof LocalBook) {
            throw new IllegalArgumentException("本地书籍应该调用getCatalogFile(IBook book, boolean mkdir, int version)方法来获取目录文件");
        }
        // 其他类型时version传0
        return getCatalogFileForVersion(book, create, 0);
    }

    /**
     * 取得书籍目录文件，对于本地书籍，version用于区分版本。
     */
    public static File getCatalogFileForVersion(IBook book, boolean create, int version) {
        Context context = IflyApplication.getApp().getApplicationContext();
        // Null here means external storage is unavailable, and the caller gets null instead of a
        // file.
        File catalogDir = context.getExternalFilesDir("catalog");
        if (catalogDir == null) {
            return null;
        }
        if (create && !catalogDir.exists()) {
            catalogDir.mkdirs();
        }

        final String fileName = getCatalogFileName(book, version);

        // For local books, every other file in the catalog folder whose name contains the book id
        // is deleted, leaving only the current version's catalog.
        if (book instanceof LocalBook) {
            File[] files = catalogDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.contains(book.getBookId()) && !filename.equals(fileName);
                }
            });
            if (files != null) {
                for (File oldFile : files) {
                    Logging.d("devuser", "删除老算法生成的目录文件");
                    oldFile.delete();
                }
            }
            return new File(catalogDir, fileName);
        } else {
            return new File(catalogDir, fileName);
        }
    }

    // ==========================================封面===========================================
    // 取得网络书籍封面图片。
    public static File getCoverImageFile(String bookId) {
        File filesDir = getFilesDir();
        File coverImgDir = new File(filesDir, "webbook/coverimage/");
        if (!coverImgDir.exists()) {
            coverImgDir.mkdirs();
        }
        // The name is the MD5 digest of the id plus .jpg, so the raw id never forms part of the
        // file name.
        String coverImgName = MD5Util.getMD5(bookId) + ".jpg";
        return new File(coverImgDir, coverImgName);
    }
    
    public static File getEpubFileProviderFile(String fileName) {
        File filesDir = getFilesDir();
        File coverImgDir = new File(filesDir, "epub/fileprovider/");
        if (!coverImgDir.exists()) {
            coverImgDir.mkdirs();
        }
        return new File(coverImgDir, fileName);
    }

    /**
     * 获取epub的封面。
     */
    public static File getEpubCoverFile(String epubPath) {
        // Keyed by the MD5 of the EPUB's path, so one path always maps to the same cover file.
        String name = MD5Util.getMD5(epubPath) + ".cover";
        File filesDir = getFilesDir();
        File epubCoverDir = new File(filesDir, "epub/cover/");
        if (!epubCoverDir.exists()) {
            epubCoverDir.mkdirs();
        }
        return new File(epubCoverDir, name);
    }

    // ==================================================epub====================================================
    public static File getEpubBookDir(boolean isDownloadComplete) {
        File dir;
        // Complete downloads go to the persistent files root, partial ones to the cache root,
        // which the system may clear.
        if (isDownloadComplete) {
            File filesDir = getFilesDir();
            dir = new File(filesDir, "epub/book/full");
        } else {
            File cacheDir = getCacheDir();
            dir = new File(cacheDir, "epub/book/part");
        }
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                Logging.e("", "");
            }
        }
        return dir;
    }

    public static final File getEpubFile(boolean isDownloadComplete, String bookId) {
        File epubDir = getEpubBookDir(isDownloadComplete);
        return new File(epubDir, bookId + ".epub");
    }

    public static final File findEpubFile(String bookId) {
        // Prefers the complete copy; if that is absent, the partial path is returned whether or
        // not the file exists, so callers still need an exists check.
        File file = getEpubFile(true, bookId);
        if (!file.exists())
            file = getEpubFile(false, bookId);
        return file;
    }

    public static boolean hasEpubFile(String bookId) {
        // Only the complete copy counts; a partial download alone gives false.
        File file = getEpubFile(true, bookId);
        return file.exists();
    }

    // =============================================================htmlbook===================================================
    public static File getHtmlDir() {
        File cacheDir = getCacheDir();
        File dir = new File(cacheDir, "html/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    // ================================== 后台听书=========================================
    private static File getBackAudioDir() {
        // The folder is created on the first call only; later calls reuse the cached File without
        // checking that it still exists.
        if (backAudioDir == null) {
            File filesDir = getFilesDir();
            backAudioDir = new File(filesDir, "back_audio");
            if (!backAudioDir.exists()) {
                backAudioDir.mkdirs();
            }
        }
        return backAudioDir;
    }

    private static File backAudioDir;

    public static boolean hasBackAudio(String bookId) {
        String path = getBackAudioPath(bookId);
        return new File(path).exists();
    }

    public static void deleteBackAudio(String bookId) {
        FileUtils.delete(getBackAudioPath(bookId));
    }

    public static String getBackAudioPath(String bookId) {
        // Appends to the folder's path string, e.g. <files>/back_audio/<md5 of id>.MP3.
        return getBackAudioDir() + "/" + MD5Util.getMD5(bookId) + ".MP3";
    }

    // =====================================字体=================================================
    // 获取字体放置目录
    public static File getFontDir() {
        File filesDir = getFilesDir();
        File fontDir = new File(filesDir, "font");
        if (!fontDir.exists()) {
            fontDir.mkdirs();
        }
        return fontDir;
    }

    // =====================================锚点=================================================
    // 锚点目录下的.jet文件路径，不存在时返回空串
    public String getChapterJetPath(String fileName, int anchorType) {
        // An empty name yields the empty string, the same value returned when the .jet file is
        // absent, so callers test for empty rather than null.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        File anchorDir = getAnchorDir(anchorType);
        if (!anchorDir.exists()) {
            anchorDir.mkdirs();
        }
        // Example: name c12 with type 3 looks for <files>/anchor/2/dis/c12.jet.
        File file = new File(anchorDir.getAbsolutePath(), fileName + ".jet");
        if (file.exists()) {
            return file.getPath();
        }
        return "";
    }

    public String getCommonJetPath() {
        // Type 0 selects the plain anchor/2 folder, where the shared file is common.jet.
        File anchorDir = getAnchorDir(0);
        if (!anchorDir.exists()) {
            anchorDir.mkdirs();
        }
        File file = new File(anchorDir.getAbsolutePath(), "common.jet");
        if (file.exists()) {
            return file.getPath();
        }
        return "";
    }

    // 锚点文件目录，类型3使用dis子目录
    public static File getAnchorDir(int anchorType) {
        File filesDir = getFilesDir();
        File anchorDir;
        // Only type 3 gets the dis subfolder; every other value, including 0, maps to anchor/2.
        if (anchorType == 3) {
            anchorDir = new File(filesDir, "anchor" + "/" + "2" + "/" + "dis");
        } else {
            anchorDir = new File(filesDir, "anchor" + "/" + "2");
        }
        if (!anchorDir.exists()) {
            anchorDir.mkdirs();
        }
        return anchorDir;
    }

    // ===================================音频=====================================
    // 获取音频的相对存放路径
    private String getAudioRelativePath(String bookId) {
        return "book" + "/" + bookId + "/" + "audio";
    }

    /**
     * 取得指定书籍的音频目录。
     */
    public File getAudioDir(String bookId) {
        File dataDir = getFilesDir();
        String audioRelativePath = getAudioRelativePath(bookId);
        // Unlike getChapterDir, this always creates the folder.
        File dir = new File(dataDir, audioRelativePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getAudioCatalogFile(Book book, boolean create) {
        Context context = IflyApplication.getApp().getApplicationContext();
        File catalogDir = context.getExternalFilesDir("audio_catalog");
        // Returns null when external storage is unavailable, like the catalog method.
        if (catalogDir == null) {
            return null;
        }
        if (create && !catalogDir.exists()) {
            catalogDir.mkdirs();
        }

        // Example: id 42 with storage medium value 1 gives 42.1.cat in the audio_catalog folder.
        return new File(catalogDir, book.getBookId() + "." + book.getStorageMedium() + ".cat");
    }

    public boolean isAudioChapterAvailable(AudioChapter chapter) {
        return false;
    }

}
