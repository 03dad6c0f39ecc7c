package com.alnedex.hmreader.app.biz.user.readpreferences.view;

import java.util.List;

/**
 * Callbacks through which LoadPreferencesPresenter delivers server preference ids or a failure.
 */
public interface LoadPreferencesView {

    void showPreferences(List<Integer> preferences);

    void showLoadError();

}
