package com.alnedex.hmreader.app.biz.shelf;

import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.impl.BookShelfModuleImpl;

/**
 * Lazy, double-checked holder for the shelf module.
 */
public class BookShelfModules {

    private static IBookShelfModule instance;

    public static IBookShelfModule getInstance() {
        // The instance field is not volatile.
        if (instance == null) {
            synchronized (BookShelfModules.class) {
                if (instance == null) {
                    instance = new BookShelfModuleImpl();
                    // init runs inside the lock before the instance is returned.
                    instance.init(HMApp.getApplication());
                }
            }
        }
        return instance;
    }

}
