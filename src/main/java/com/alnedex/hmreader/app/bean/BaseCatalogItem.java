package com.alnedex.hmreader.app.bean;

/**
 * Base of the catalog entries; an entry is paid unless it says otherwise.
 */
public abstract class BaseCatalogItem implements ICatalogItem {

    @Override
    public boolean isUnpaid() {
        // Subclasses with entries that can be unpaid override this.
        return false;
    }
}
