/*
 * Declares an empty abstract fragment type that extends HMBaseFragment and adds no members.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.ui;

import com.alnedex.hmreader.app.base.HMBaseFragment;

public abstract class BackAudioBaseFragment extends HMBaseFragment{

}
