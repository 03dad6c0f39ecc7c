/*
 * Empty abstract HMBaseFragment subclass that search fragments can share as a common type.
 */
package com.alnedex.hmreader.app.biz.book.search.ui;

import com.alnedex.hmreader.app.base.HMBaseFragment;

public abstract class BaseSearchFragment extends HMBaseFragment {

}
