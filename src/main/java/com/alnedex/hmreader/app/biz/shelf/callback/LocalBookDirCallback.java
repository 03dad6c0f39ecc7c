package com.alnedex.hmreader.app.biz.shelf.callback;

/**
 * 本地书架文件夹页面回调（目录导入页）
 */
public interface LocalBookDirCallback extends LocalDirCallback {
}
