/*
 * Declares the base for catalog fragments, each of which must implement loadCatalog.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.fragment;

import com.alnedex.hmreader.app.base.HMBaseFragment;

public abstract class CatalogFragmentBase extends HMBaseFragment {

    /**
     * 加载catalog数据
     */
    public abstract void loadCatalog();

}
