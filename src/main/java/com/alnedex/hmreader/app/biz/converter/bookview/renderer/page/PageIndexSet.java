/*
 * Holds a set of integer page indices and answers membership queries. Clearing it makes contains
 * false for every index.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

import java.util.HashSet;
import java.util.Set;

public class PageIndexSet {

    private Set<Integer> visitedIndices = new HashSet<>();

    /**
     * 清除通过下标访问过的页面
     */
    public void clear() {
        visitedIndices.clear();
    }

    /**
     * 获取页面是否已经访问过
     */
    public boolean contains(int index) {
        return visitedIndices.contains(index);
    }

}
