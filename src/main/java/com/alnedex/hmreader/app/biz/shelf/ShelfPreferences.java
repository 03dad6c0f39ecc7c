/*
 * Singleton preference store named biz.shelf; clearMenuClicks drops the two saved menu-click flags
 * so they read as unset again.
 */
package com.alnedex.hmreader.app.biz.shelf;

import com.iflytek.lab.util.AbstractSharedPreference;

public class ShelfPreferences extends AbstractSharedPreference {

    /**
     * Created lazily by getInstance under the class lock; the constructor is private.
     */
    public static ShelfPreferences instance;

    private ShelfPreferences() {

    }

    public static ShelfPreferences getInstance() {
        if (instance == null) {
            synchronized (ShelfPreferences.class) {
                if (instance == null) {
                    instance = new ShelfPreferences();
                }
            }
        }
        return instance;
    }

    @Override
    protected String sharedPreferenceName() {
        return "biz.shelf";
    }

    public void clearMenuClicks() {
        remove("click.menu.more");
        remove("click.web.search.book");
    }

}
