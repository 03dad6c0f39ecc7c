/*
 * Receives the loaded local book items, the start and end of editing, and a notice once a delete
 * completes.
 */
package com.alnedex.hmreader.app.biz.shelf.callback;

import com.alnedex.hmreader.app.biz.shelf.domain.LocalBookItem;

import java.util.List;

/**
 * 本地书架书本回调
 */
public interface LocalBookCallback {

	void onBooksLoaded(List<LocalBookItem> items);

	void onEditStart();

	void onEditEnd();

	void onDeleteDone();
}
