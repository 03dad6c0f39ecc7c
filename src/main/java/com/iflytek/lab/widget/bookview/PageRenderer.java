package com.iflytek.lab.widget.bookview;

import com.iflytek.lab.widget.bookview.canvas.HMCanvas;
import com.iflytek.lab.widget.helper.ColorOrBitmapBackground;

/**
 * A renderer which may be used by the {@link BookView}.
 * 需要在对象重用的时候调用{@link #setUsing(boolean)}方法，
 * 同时在被BookView放置到内部，也要设置{@link #setUsing(boolean)}
 * 当状态变成true的时候，调用{@link #setOnPageDataChangedListener(IOnPageDataChangedListener)}方法，
 * 当状态变成false的时候，{@link #setOnPageDataChangedListener(IOnPageDataChangedListener)}的监听设置为null
 */
public interface PageRenderer {

    /**
     * 展示页面
     *
     * @param canvas 当前View的canvas
     * @param canvasBackground 绘制时候的背景
     * @return 如果有事件需要处理，则返回BookViewEventNode作为事件消费者，否则返回null表示不需要消费事件
     */
    BookViewEventNode renderPage(HMCanvas canvas, ColorOrBitmapBackground canvasBackground, BookViewAttrs attrs);

    /**
     * 如果使用的话，设置的listener必须在这里进行通知，该listener在使用之前和使用之后需要重置为null
     */
    void setOnPageDataChangedListener(IOnPageDataChangedListener listener);

    /**
     * 设置页面正在使用中
     */
    void setUsing(boolean using);

    /**
     * 页面重新使用标志
     * @return {@code true}, 页面正在使用；{@code false}，页面不在使用
     */
    boolean isUsing();

    /**
     * @return debug 信息
     */
    String getDebugInfo();

    /**
     * 页面的某些数据变更的时候通知{@link BookView}进行重绘的一个监听
     */
    interface IOnPageDataChangedListener {
        /**
         * 通知监听处理PageRenderer刷新事件
         *
         * @param renderer 需要被刷新的PageRenderer
         */
        void notifyPageDataChanged(PageRenderer renderer);
    }
}
