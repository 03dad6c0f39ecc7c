/*
 * Receives the loaded local folder items, the start and end of editing, and a notice once a delete
 * completes.
 */
package com.alnedex.hmreader.app.biz.shelf.callback;

import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookDirItem;

import java.util.List;

/**
 * 本地书架文件夹回调
 */
public interface LocalDirCallback {

	void onDirsLoaded(List<LocalBookDirItem> items);

	void onEditStart();

	void onEditEnd();

	void onDeleteDone();
}
