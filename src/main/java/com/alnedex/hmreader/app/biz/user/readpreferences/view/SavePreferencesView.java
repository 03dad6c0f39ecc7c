package com.alnedex.hmreader.app.biz.user.readpreferences.view;

import java.util.List;

/**
 * Callbacks through which SavePreferencesPresenter reports whether saving the ids succeeded.
 */
public interface SavePreferencesView {

    void onSaveSuccess(List<Integer> preferenceIds);

    void onSaveError();

}
