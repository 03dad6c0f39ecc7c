/*
 * Adapts a device file to IBook so that shelf, reader and player can handle it like other books.
 * The path constructor derives name, type, size, id and add time from the file. The nine-argument
 * constructor restores stored fields as given and leaves progress null. Most IBook methods return
 * fixed answers for a free, unsharable book with no author, description or anchor. Equality rests
 * on bookId alone, and the charset is filled in on the first getCharset call.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import com.iflytek.lab.util.CharsetUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.Locale;

/**
 * A book imported from the device: a txt (type 2) or epub (type 4) file. Its id is derived from
 * the file's path, so importing the same file again finds the same book.
 */
@Keep
public class LocalBook implements IBook {

    /**
     * These are the type codes returned by getType. In the path constructor, any suffix other than
     * epub falls to TYPE_TXT.
     */
    public static final int TYPE_TXT = 2;
    public static final int TYPE_EPUB = 4;

    public Long id;
    public String bookId;
    public String name;
    public String path;
    public String cover;
    public int type;
    public long fileSize;
    public String charset;
    public long addTime;
    /**
     * Marked transient, so Java serialization leaves progress out; after deserializing it stays
     * null until setProgress is called.
     */
    public transient IBookProgress progress;

    public LocalBook() {
    }

    public LocalBook(String path, String cover) {
        this.path = path;
        this.cover = cover;
        File file = new File(path);
        String fileName = file.getName();
        // Example: "Novel.EPUB" gives dot 5, name "Novel" and suffix "epub" after lowercasing, so
        // type 4. A dot at index 0, as in ".txt", counts as no suffix: the name stays ".txt" and
        // the type falls to 2.
        int dot = fileName.lastIndexOf('.');
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        String suffix = dot > 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        this.type = "epub".equals(suffix) ? TYPE_EPUB : TYPE_TXT;
        // File.length returns 0 for a path that does not exist, so a missing file gives size 0
        // rather than an exception.
        this.fileSize = file.length();
        // String.hashCode is fixed for a given string, so importing the same path again gives the
        // same bookId, and equals treats the two objects as one book.
        this.bookId = "local_" + Integer.toHexString(path.hashCode());
        this.addTime = System.currentTimeMillis();
    }

    public LocalBook(Long id, String bookId, String name, String path, String cover, int type, long fileSize,
                     String charset, long addTime) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.path = path;
        this.cover = cover;
        this.type = type;
        this.fileSize = fileSize;
        this.charset = charset;
        this.addTime = addTime;
    }

    public boolean isEpubBook() {
        return type == TYPE_EPUB;
    }

    /**
     * The text encoding of the file, detected on first use.
     */
    public String getCharset() {
        // Detects the charset only while it is empty and a path is set. The result is stored, so
        // later calls skip reading the file. If detection returns empty, the next call tries
        // again.
        if (StringUtils.isEmpty(charset) && path != null) {
            charset = CharsetUtils.getCharset(path);
        }
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public String getChargeMode() {
        return "0";
    }

    @Override
    public boolean isChargeByBook() {
        return false;
    }

    @Override
    public String getDefaultAnchorId() {
        return null;
    }

    @Override
    public boolean sharable() {
        return false;
    }

    @Override
    public boolean isPublished() {
        return true;
    }

    @Override
    public long getDefaultBackAudioId() {
        return 0;
    }

    @Override
    public boolean hasAudio() {
        return false;
    }

    @Override
    public boolean isOffTheShelf() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Requires only non-empty bookId and path; name, type and cover are not checked.
        return !StringUtils.isEmpty(bookId) && !StringUtils.isEmpty(path);
    }

    @Override
    public IBookProgress getProgress() {
        return progress;
    }

    @Override
    public void setProgress(IBookProgress progress) {
        this.progress = progress;
    }

    @Override
    public String desc() {
        return "LocalBook(bookId:" + bookId + ", name:" + name + ", path:" + path + ")";
    }

    @Override
    public boolean canPlay() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalBook)) {
            return false;
        }
        LocalBook other = (LocalBook) o;
        // Compares bookId only, so two objects with the same bookId are equal even if their
        // database ids or paths differ. Two objects whose bookId is null are also equal.
        return bookId != null ? bookId.equals(other.bookId) : other.bookId == null;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same bookId gives the same hash, and a null bookId gives
        // 0.
        return bookId != null ? bookId.hashCode() : 0;
    }
}
