/*
 * Integer codes for what a page shows: normal and loading states, purchase prompts, errors, a head
 * page, a download percentage and an off-shelf book. The values run from 0 to 9 without gaps.
 */
package com.iflytek.lab.widget.bookview;

public interface IPageStatus {
    /**
     * 正常的页面
     */
    int PAGE_STATUS_NONE = 0;
    /**
     * 页面加载中
     */
    int PAGE_STATUS_LOADING = 1;
    /**
     * 页面已准备好
     */
    int PAGE_STATUS_READY = 2;
    /**
     * 购买整本书
     */
    int PAGE_STATUS_BUY_BOOK = 3;
    /**
     * 购买单章
     */
    int PAGE_STATUS_BUY_CHAPTER = 4;
    /**
     * 正在购买
     */
    int PAGE_STATUS_BUYING = 5;
    /**
     * 发生异常
     */
    int PAGE_STATUS_ERROR = 6;
    /**
     * 书籍开头的页
     */
    int PAGE_STATUS_HEAD_PAGE = 7;
    /**
     * 加载下载百分比显示
     */
    int PAGE_STATUS_LOADING_PERCENT = 8;
    /**
     * 书籍下架
     */
    int PAGE_STATUS_OFF_SHELF = 9;
}
