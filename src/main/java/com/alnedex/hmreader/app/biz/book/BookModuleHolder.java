/*
 * Lazily builds one IBookModule as a BookModuleImpl, initialised with the application, guarded by
 * a double-checked lock.
 */
package com.alnedex.hmreader.app.biz.book;

import com.alnedex.hmreader.app.biz.book.impl.BookModuleImpl;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class BookModuleHolder {

    /**
     * volatile makes the assignment inside the lock visible to the unlocked null check in other
     * threads.
     */
    private static volatile IBookModule instance = null;

    public static IBookModule getInstance() {
        if (instance == null) {
            synchronized (BookModuleHolder.class) {
                if (instance == null) {
                    IBookModule module = new BookModuleImpl();
                    // init runs inside the lock, and instance is assigned only after init finishes.
                    module.init(HMApp.getApplication());
                    instance = module;
                }
            }
        }
        return instance;
    }
}
