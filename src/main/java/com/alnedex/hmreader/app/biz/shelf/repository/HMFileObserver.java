/*
 * Watches one file-system path through Android's FileObserver and keeps the path it was
 * constructed with in its own field.
 */
package com.alnedex.hmreader.app.biz.shelf.repository;

import android.os.FileObserver;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * 用于监听 文件或文件夹 的添加，删除，修改等事件
 */
@Keep
public class HMFileObserver extends FileObserver {

    private String mPath;

    public HMFileObserver(String path) {
        super(path);
        mPath = path;
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
    }

}
