/*
 * Data source contract for the book view. It reports whether data is ready and hands out the
 * current, next and previous page renderers, each with a change listener. It reports whether a
 * flip either way is allowed, pending or needs data, and it is called back after each flip.
 */
package com.iflytek.lab.widget.bookview;

public interface BookViewModel {
    int FLIP_TYPE_NO = 0;
    int FLIP_TYPE_YES = 1;
    int FLIP_TYPE_PENDING = 2;
    int FLIP_TYPE_NEED_DATA = 3;

    boolean isDataReady();

    void onSizeChanged(int w, int h, int oldw, int oldh, int duration);

    boolean canPlay();

    /**
     * 获取当前页的PageRenderer
     */
    PageRenderer getCurrPageNode(PageRenderer.IOnPageDataChangedListener listener);

    /**
     * 判断下一页是否可以翻阅
     *
     * @return 翻页类型，FLIP_TYPE_*之一
     */
    int getFlipTypeToNextPage(int currIndex);

    /**
     * 翻到下一页之后调用此方法
     */
    void flippedToNextPage(boolean burn, int duration);

    PageRenderer getNextPageNode(PageRenderer.IOnPageDataChangedListener listener);

    int getFlipTypeToPrevPage(int currIndex);

    void flippedToPrevPage(boolean burn, int duration);

    PageRenderer getPrevPageNode(PageRenderer.IOnPageDataChangedListener listener);
}
