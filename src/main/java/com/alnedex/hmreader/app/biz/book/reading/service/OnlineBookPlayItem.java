/*
 * A BaseEPubTextPlayItem for online books whose only change is reporting book type 3.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import com.alnedex.hmreader.app.bean.IBook;

public class OnlineBookPlayItem extends BaseEPubTextPlayItem {
    public OnlineBookPlayItem(IBook book, int playerType) {
        super(book, playerType);
    }

    @Override
    public int getBookType() {
        return 3;
    }
}
