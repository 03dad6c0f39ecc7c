package com.iflytek.lab.framework;

import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * 第一次加载，加载更多
 */

public interface ILoadMoreListView<T> {
    /**
     * 错误重试，需要向哪一页加载数据
     */
    int getPageStart();

    /**
     * 每页请求的数据大小
     */
    int getPageSize();

    /**
     * 开始加载第一页
     * 用途：显示加载动画
     */
    void onLoadingFirstPageStart();

    /**
     * 第一页加载结束
     * 用途：隐藏加载动画
     */
    void onLoadingFirstPageEnd();

    /**
     * 第一页数据加载成功
     * 用途：针对有数据情况的处理
     */
    void onLoadFirstPageSuccess(List<T> data);

    /**
     * 第一页数据加载成功，为零条
     * 用途：记录当前列表已无更多数据可加载
     */
    void onLoadFirstPageEmpty();

    /**
     * 第一页数据加载失败
     * 用途：提升加载失败信息
     */
    void onLoadFirstPageFailed(IflyException e);

    /**
     * 开始加载更多
     */
    void onLoadMoreStart();

    /**
     * 加载更多数据成功
     */
    void onLoadMoreSuccess(List<T> data);

    /**
     * 加载更多完成
     */
    void onLoadMoreEnd();

    /**
     * 加载更多失败
     */
    void onLoadMoreFailed(IflyException e);

    /**
     * 无更多数据可以加载的业务处理
     */
    void onNoMoreData();
}
