package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * A book of any kind (online, EPUB, local text, web): what the shelf, reader and player ask of it.
 */
public interface IBook extends Serializable {

    Long getId();

    String getBookId();

    String getName();

    String getDescription();

    String getAuthor();

    String getCover();

    /**
     * 1 online text, 2 local text, 3 EPUB, 4 local EPUB, 5 web book.
     */
    int getType();

    boolean isFree();

    String getChargeMode();

    boolean isChargeByBook();

    String getDefaultAnchorId();

    boolean sharable();

    boolean isPublished();

    long getDefaultBackAudioId();

    boolean hasAudio();

    boolean isOffTheShelf();

    boolean isValid();

    /**
     * May be null. LocalBook keeps it transient, so it is lost when that book is serialized.
     */
    IBookProgress getProgress();

    void setProgress(IBookProgress progress);

    String desc();

    boolean canPlay();
}
