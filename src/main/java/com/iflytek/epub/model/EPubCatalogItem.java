/*
 * Models one table-of-contents entry: its link text, its href split into a file path and an
 * optional fragment id, and its place in the tree through parent and children. setHRef resolves
 * the file part against a base into an absolute file path. setHRef2 instead keeps a URL-decoded
 * path relative to the package, which isContentItemExists checks through an IEPubItemReader.
 * createChildren must run before addChild, which links parent and child both ways.
 */
package com.iflytek.epub.model;

import android.text.TextUtils;

import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.epub.utils.Util;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EPubCatalogItem {
    public String              id;
    public String              href;
    public String              absolutePath;
    public String              text;
    public EPubCatalogItem     parent;
    public List<EPubCatalogItem> children;

    public void createChildren() {
        this.children = new ArrayList<>();
    }

    /**
     * Splits at the first '#': for "ch1.xhtml#sec2" the id becomes "sec2" and only "ch1.xhtml" is
     * resolved against epubBase; without a '#' the id is cleared. absolutePath keeps its old value
     * when resolution yields null, and a null href changes nothing but href.
     */
    public void setHRef(String epubBase, String href) {
        this.href = href;
        if (href != null) {
            int sharpIndex = href.indexOf("#");
            if (sharpIndex < 0) {
                this.id = null;
                File f = Util.getAbsoluteFile(epubBase, href);
                if (f != null) {
                    this.absolutePath = f.getAbsolutePath();
                }
            }
            else {
                this.id = href.substring(sharpIndex + 1);
                File f = Util.getAbsoluteFile(epubBase, href.substring(0, sharpIndex));
                if (f != null) {
                    this.absolutePath = f.getAbsolutePath();
                }
            }
        }
    }

    /**
     * 相对OEBPS的路径，用于IEPubItemReader读取文件
     * @param epubBase 相对epub根目录路径
     * @param href     href路径
     */
    public void setHRef2(String epubBase, String href) {
        this.href = href;
        if (href != null) {
            // Same fragment split as setHRef, but the path is kept relative and URL-decoded
            // through Util.urlDecodePath rather than turned into a File.
            int sharpIndex = href.indexOf("#");
            if (sharpIndex < 0) {
                this.id = null;
                this.absolutePath = Util.urlDecodePath(epubBase, href);
            }
            else {
                this.id = href.substring(sharpIndex + 1);
                this.absolutePath = Util.urlDecodePath(epubBase, href.substring(0, sharpIndex));
            }
        }
    }

    public File getFile() {
        return null == this.absolutePath ? null : new File(this.absolutePath);
    }

    public void appendText(String text) {
        if (!StringUtils.isBlank(text)) {
            if (null == this.text) {
                this.text = text;
            }
            else {
                this.text += text;
            }
        }
    }

    public void addChild(EPubCatalogItem child) {
        if (child != null) {
            // children is null until createChildren has been called on this item.
            children.add(child);
            child.parent = this;
        }
    }

    /**
     * Counts parent links up to the root: a top-level item is level 0 and its child is level 1.
     */
    public int getLevel() {
        int level = 0;
        EPubCatalogItem p = parent;
        while (p != null) {
            level++;
            p = p.parent;
        }
        return level;
    }

    public boolean hrefEquals(EPubCatalogItem item) {
        // False when the other item or its href is null; otherwise the two hrefs are compared by
        // content.
        return item != null && item.href != null ? TextUtils.equals(this.href, item.href) : false;
    }

    /**
     * 判断目录条目的内容文件是否存在
     */
    public boolean isContentItemExists(IEPubItemReader reader) {
        // False when no reader is given; the path checked is whatever the last setHRef or setHRef2
        // call stored.
        boolean exists = reader != null && reader.isFileExists(absolutePath);
        return exists;
    }
}
