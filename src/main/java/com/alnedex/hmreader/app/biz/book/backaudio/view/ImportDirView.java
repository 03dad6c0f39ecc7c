/*
 * Callbacks for an import folder list: clearing it, inserting or removing an entry at an index,
 * and finding an entry's position.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.view;

import com.alnedex.hmreader.app.biz.book.backaudio.bean.ImportLocalBackAudioItem;

public interface ImportDirView {

    void clear();

    void addItem(int index, ImportLocalBackAudioItem dirItem);

    void removeItem(int index, ImportLocalBackAudioItem dirItem);

    int getItemPosition(int index, ImportLocalBackAudioItem dirItem);
}
