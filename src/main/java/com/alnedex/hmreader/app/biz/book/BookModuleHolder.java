package com.alnedex.hmreader.app.biz.book;

import com.alnedex.hmreader.app.biz.book.impl.BookModuleImpl;
import com.alnedex.hmreader.app.biz.common.HMApp;

/**
 * Holds the single book module, created and initialized with the application on first access.
 */
public class BookModuleHolder {

    private static IBookModule instance = null;

    public static IBookModule getInstance() {
        if (instance == null) {
            synchronized (BookModuleHolder.class) {
                if (instance == null) {
                    instance = new BookModuleImpl();
                    // init runs inside the lock, but instance is assigned first, so another thread
                    // can get it before init finishes.
                    instance.init(HMApp.getApplication());
                }
            }
        }
        return instance;
    }
}
