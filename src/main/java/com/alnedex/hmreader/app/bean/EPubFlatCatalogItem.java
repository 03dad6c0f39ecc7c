/*
 * One flat EPub catalog entry whose int chapterIndex serves both as the chapter id and, as text,
 * as the chapter index.
 */
package com.alnedex.hmreader.app.bean;

public class EPubFlatCatalogItem extends BaseCatalogItem {

    public String href;
    public String name;
    public String fragmentID;
    public String filePath;
    public int chapterIndex;
    public boolean isUnpaid;
    public int mLevel;

    /**
     * For chapterIndex 12 this returns "12", while getChapterId() returns 12.
     */
    @Override
    public String getChapterIndex() {
        return String.valueOf(chapterIndex);
    }

    @Override
    public int getChapterId() {
        return chapterIndex;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isUnpaid() {
        return isUnpaid;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

}
