package com.alnedex.hmreader.app.biz.shelf.callback;

/**
 * 书架事件回调
 */
public interface ShelfCallback {

    /**
     * 选中的书本数量变化回调
     */
    void onSelectionChanged(Integer count);

    /**
     * 编辑书本回调
     */
    void onEdit();

    /**
     * 删除书本回调
     */
    void onDelete();

    /**
     * 刷新回调
     */
    void onRefresh();
}
