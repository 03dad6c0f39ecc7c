/*
 * Marker interface with no methods, implemented by presenters such as ActivityPresenter.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

public interface Presenter {
}
