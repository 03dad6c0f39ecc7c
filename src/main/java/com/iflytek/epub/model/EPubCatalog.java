/*
 * Holds a book's table of contents as a tree of EPubCatalogItem roots and lazily builds a
 * depth-first, pre-order flat list of every entry. addItem only appends top-level items; deeper
 * entries hang off each item's own children list. flat() caches its first non-empty result in
 * flatItems, so later calls return that same list even if items were added since.
 */
package com.iflytek.epub.model;

import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class EPubCatalog {
    private List<EPubCatalogItem> items;
    private List<EPubCatalogItem> flatItems;
    private int                   version;

    public void addItem(EPubCatalogItem item) {
        if (item != null) {
            if (null == items) {
                items = new ArrayList<>();
            }
            items.add(item);
        }
    }

    public int size() {
        return ListUtils.size(items);
    }

    public List<EPubCatalogItem> getItems() {
        return items;
    }

    public EPubCatalogItem getLastItem() {
        return ListUtils.getLastItem(items);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns null when there are no top-level items. Example: roots A (children A1, A2) and B
     * give [A, A1, A2, B], so each parent comes before its descendants.
     */
    public List<EPubCatalogItem> flat() {
        List<EPubCatalogItem> result = null;
        if (ListUtils.isNotEmpty(flatItems)) {
            result = flatItems;
        }
        else if (ListUtils.isNotEmpty(items)) {
            result = new ArrayList<>();
            for (EPubCatalogItem item : items) {
                result.add(item);
                flatChildren(item, result);
            }
            flatItems = result;
        }
        return result;
    }

    public boolean isEmpty() {
        return ListUtils.isEmpty(items);
    }

    /**
     * Recursive pre-order walk; a null or empty children list ends the branch.
     */
    private void flatChildren(EPubCatalogItem parent, List<EPubCatalogItem> collector) {
        if (!ListUtils.isEmpty(parent.children)) {
            for (EPubCatalogItem child : parent.children) {
                collector.add(child);
                flatChildren(child, collector);
            }
        }
    }

}
