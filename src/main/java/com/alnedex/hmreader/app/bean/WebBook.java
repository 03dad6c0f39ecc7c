/*
 * Represents a book added from a web address as an IBook whose capability answers are fixed. It is
 * always free, playable, published, web-typed and not sharable, and it has no author, description
 * or audio. Identity rests on bookId alone, which both equals and hashCode use, while isValid also
 * needs a non-empty name. Reading position lives in a BookProgress that three of the four
 * constructors create up front and that setProgress can replace.
 */
package com.alnedex.hmreader.app.bean;

import android.support.annotation.Keep;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.db.DefaultValue;

/**
 * 网址书
 */

@Keep
public class WebBook implements IBook {
    public Long id;
    public String bookId;
    public String name;
    public String cover;
    public String catalogUrl;
    public IBookProgress progress;

    public String thirdBookId;
    public String siteId;
    public String parseUrl;
    /**
     * Annotated with a default of "0"; isDynamicPlate treats only "1" as true, so null and "0"
     * both mean false.
     */
    @DefaultValue(value = "0")
    public String isDynamicPlate;


    /**
     * Builds the progress from the given bookId, so it refers to the same book.
     */
    public WebBook(String bookId, String name) {
        this.bookId = bookId;
        this.name = name;
        progress = new BookProgress(bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 0);
    }

    public WebBook(Long id, String bookId, String name, String cover, String catalogUrl) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.cover = cover;
        this.catalogUrl = catalogUrl;
        progress = new BookProgress(bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 0);
    }

    /**
     * Unlike the other constructors, this one leaves progress null until setProgress is called, so
     * getProgress returns null for such instances.
     */
    public WebBook(Long id, String bookId, String name, String cover, String catalogUrl,
                   String parseUrl, String siteId, String isDynamicPlate, String thirdBookId) {
        this.id = id;
        this.bookId = bookId;
        this.name = name;
        this.cover = cover;
        this.catalogUrl = catalogUrl;
        this.parseUrl = parseUrl;
        this.siteId = siteId;
        this.isDynamicPlate = isDynamicPlate;
        this.thirdBookId = thirdBookId;
    }

    /**
     * bookId is still null when this runs, so the progress is created without a book id; a later
     * setBookId does not update it.
     */
    public WebBook() {
        progress = new BookProgress(bookId, 1, 0, Book.BOOK_READ_TYPE_READ, 0);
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
        return BookType.BOOK_TYPE_WEB;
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
        // Both bookId and name must be non-empty; for example, bookId "42" with name "" is
        // invalid.
        return !StringUtils.isEmpty(bookId) && !StringUtils.isEmpty(name);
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
        return "WebBook(bookId:" + bookId + ", name:" + name + ")";
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    @Override
    public String toString() {
        // Leaves out siteId, parseUrl, thirdBookId and isDynamicPlate.
        return "WebBook{" +
                "id=" + id +
                ", bookId='" + bookId + '\'' +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", catalogUrl='" + catalogUrl + '\'' +
                ", progress=" + progress +
                '}';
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
    public boolean canPlay() {
        return true;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getThirdBookId() {
        return thirdBookId;
    }

    public void setThirdBookId(String thirdBookId) {
        this.thirdBookId = thirdBookId;
    }

    /**
     * 是否是动态书籍
     */
    public boolean isDynamicPlate() {
        // The literal is the receiver, so a null field returns false instead of throwing; only "1"
        // returns true.
        return "1".equals(isDynamicPlate);
    }

    public String getIsDynamicPlate() {
        return isDynamicPlate;
    }

    public void setIsDynamicPlate(String isDynamicPlate) {
        this.isDynamicPlate = isDynamicPlate;
    }

    @Override
    public boolean equals(Object o) {
        // Two WebBooks are equal when their bookIds are equal, whatever their names, covers or
        // urls. Two books that both have a null bookId also count as equal, because equals starts
        // as true and only a non-null mismatch sets it to false.
        boolean equals = true;
        if (this == o) {
            equals = true;
        } else if (o == null) {
            equals = false;
        } else if (!(o instanceof WebBook)) {
            equals = false;
        } else {
            WebBook other = (WebBook) o;
            if (this.bookId != null) {
                equals = this.bookId.equals(other.bookId);
            } else {
                if (other.bookId != null) {
                    equals = false;
                }
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only bookId, with 0 for null. Changing bookId while a book
        // sits in a hash set or map means it can no longer be found there.
        return bookId != null ? bookId.hashCode() : 0;
    }

    public String getParseUrl() {
        return parseUrl;
    }

    public void setParseUrl(String parseUrl) {
        this.parseUrl = parseUrl;
    }
}
