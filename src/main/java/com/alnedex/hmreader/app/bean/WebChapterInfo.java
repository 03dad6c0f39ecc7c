/*
 * Catalog entry for a web book chapter. The id also serves as the chapter index string. The
 * previous-chapter and next-chapter urls are public fields that the constructor leaves null until
 * they are assigned.
 */
package com.alnedex.hmreader.app.bean;

/**
 * A chapter of a web book: its page and the pages before and after it.
 */
public class WebChapterInfo extends BaseCatalogItem {
    public String id;
    public String name;
    public String url;
    public String preChapterUrl;
    public String nextChapterUrl;

    public WebChapterInfo(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    @Override
    public String getChapterIndex() {
        return id;
    }

    @Override
    public int getChapterId() {
        // A non-numeric id such as "c12" gives -1 instead of throwing. A null id also lands in the
        // catch, because parseInt throws NumberFormatException for null.
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPreChapterUrl() {
        return preChapterUrl;
    }

    public String getNextChapterUrl() {
        return nextChapterUrl;
    }
}
