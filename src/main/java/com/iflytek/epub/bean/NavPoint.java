/*
 * Models one entry of a navigation tree with its title, target href, depth, sibling order, and
 * parent and child links. Trees are built with addChild and walked upward with getRoot. The static
 * convert turns a list of top-level points, depth first, into a version 2 EPubCatalog whose items
 * keep the same nesting and order.
 */
package com.iflytek.epub.bean;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.utils.Util;
import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class NavPoint {

    public final String rootPath;
    public int order;  // 在同层级中顺序
    public int level;  // 深度
    public String text;
    public String contentHRef;  // 点击这一项将要跳转的内容 目标。
    public NavPoint parent;
    public List<NavPoint> children;

    public NavPoint(NavPoint parent, String rootPath) {
        this.parent = parent;
        this.rootPath = rootPath;
    }

    /**
     * Returns the fragment after the first '#', e.g. "ch1.html#sec2" gives "sec2"; no href or no
     * '#' gives null, and a trailing '#' gives an empty string.
     */
    public String getId()
    {
        String id = null;
        if (contentHRef != null)
        {
            int index = contentHRef.indexOf("#");
            if (index >= 0) {
                id = contentHRef.substring(index + 1);
            }
        }
        return id;
    }

    /**
     * Null children are ignored; the list is created on the first real child.
     */
    public void addChild(NavPoint navPoint) {
        if (navPoint == null) {
            return;
        }
        if (null == children) {
            children = new ArrayList<>();
        }
        children.add(navPoint);
    }

    @Override
    public String toString() {
        return "NavPoint{" +
                "rootPath='" + rootPath + '\'' +
                ", order=" + order +
                ", level=" + level +
                ", text='" + text + '\'' +
                ", contentHRef='" + contentHRef + '\'' +
                ", children=" + children +
                '}';
    }

    public String getEPubFileName() {
        return Util.urlDecodePath(rootPath, contentHRef);
    }

    public NavPoint getRoot() {
        NavPoint p = this;
        while (p.parent != null) {
            p = p.parent;
        }
        return p;
    }

    /**
     * The choice between setHRef2 and setHRef is passed unchanged to every descendant.
     */
    private final EPubCatalogItem convert(boolean useHRef2) {
        EPubCatalogItem item = new EPubCatalogItem();
        item.text = this.text;
        if (useHRef2) {
            item.setHRef2(rootPath, contentHRef);
        }else {
            item.setHRef(rootPath, contentHRef);
        }
        if (ListUtils.isNotEmpty(children)) {
            item.createChildren();
            for (NavPoint navPoint: children) {
                item.addChild(navPoint.convert(useHRef2));
            }
        }
        return item;
    }

    /**
     * An empty list gives null instead of an empty catalog.
     */
    public static final EPubCatalog convert(List<NavPoint> pointList, boolean useHRef2) {
        EPubCatalog catalog = null;
        if (ListUtils.isNotEmpty(pointList)) {
            catalog = new EPubCatalog();
            catalog.setVersion(2);
            for (NavPoint point : pointList) {
                catalog.addItem(point.convert(useHRef2));
            }
        }
        return catalog;
    }

}
