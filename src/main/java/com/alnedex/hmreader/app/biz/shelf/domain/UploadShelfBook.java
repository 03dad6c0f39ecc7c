/*
 * Plain value object for one shelf book's reading position: book id, chapter id, progress, a
 * listened count and an update time held as text. The getters and setters pass values through
 * without any checks.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;

@Keep
public class UploadShelfBook {

    private long bookId;
    private int chapterId;
    private int progress;
    private int listened;
    private String updateTime;


    /**
     * Copies all five values exactly as given.
     */
    public UploadShelfBook(long bookId, int chapterId, int progress, int listened, String updateTime) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.progress = progress;
        this.listened = listened;
        this.updateTime = updateTime;
    }

    public long getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getProgress() {
        return progress;
    }

    public int getListened() {
        return listened;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setListened(int listened) {
        this.listened = listened;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The no-arg constructor leaves every number at zero and updateTime null.
     */
    public UploadShelfBook() {
    }
}
