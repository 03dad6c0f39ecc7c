/*
 * Single-method callback that a screen implements to react to a reload click.
 */
package com.alnedex.hmreader.app.base;

/**
 * 重新加载回调接口
 */
public interface ReloadListener {
    void onClickReload();
}
