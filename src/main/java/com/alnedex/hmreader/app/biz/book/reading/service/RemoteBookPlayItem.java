/*
 * A BaseEPubTextPlayItem for remote books whose only change is reporting book type 4.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.IBook;

public class RemoteBookPlayItem extends BaseEPubTextPlayItem {
    public RemoteBookPlayItem(IBook book, int playerType) {
        super(book, playerType);
    }

    @Override
    public int getBookType() {
        return 4;
    }
}
