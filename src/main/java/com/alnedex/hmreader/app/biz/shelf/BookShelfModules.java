/*
 * Lazily creates the one shelf module with double-checked locking and initializes it with the
 * application before anyone can see it.
 */
package com.alnedex.hmreader.app.biz.shelf;

import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.impl.BookShelfModuleImpl;

public class BookShelfModules {

    /**
     * Volatile, so a thread that reads a non-null instance also sees the module's finished init.
     */
    private static volatile IBookShelfModule instance;

    public static IBookShelfModule getInstance() {
        if (instance == null) {
            synchronized (BookShelfModules.class) {
                if (instance == null) {
                    IBookShelfModule module = new BookShelfModuleImpl();
                    // init runs inside the lock, and instance is assigned only after init finishes.
                    module.init(HMApp.getApplication());
                    instance = module;
                }
            }
        }
        return instance;
    }

}
