/*
 * Bundles a page list with page and element offsets, both 0 by default, and a spine index
 * defaulting to -1.
 */
package com.iflytek.epub.bean;

import java.util.List;

public class EPubPagesExt {

    public List<EPubPage> pages;

    public int pageOffset = 0;
    public int elemOffset = 0;
    public int spineIndex = -1;

    public EPubPagesExt(List<EPubPage> pages) {
        this.pages = pages;
    }

}
