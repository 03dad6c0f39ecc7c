/*
 * Sends a non-empty list of preference ids through PreferenceRepository and reports the outcome to
 * an attached SavePreferencesView. The work runs on the io scheduler and the callbacks on the main
 * thread. A successful result calls onSaveSuccess with the same ids that were sent. An
 * unsuccessful result or a stream error calls onSaveError.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.user.readpreferences.model.PreferenceRepository;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.SavePreferencesView;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SavePreferencesPresenter extends BasePresenter<SavePreferencesView> {

    /**
     * The shown repository has no fields, so one instance per presenter is enough.
     */
    private PreferenceRepository repository = new PreferenceRepository();

    public void savePreferences(final List<Integer> preferenceIds) {
        // An empty list sends nothing and fires neither view callback.
        if (!ListUtils.isEmpty(preferenceIds)) {
            Logging.i("liwei", "preferenceJson=" + preferenceIds.toString());
            repository.savePreferences(preferenceIds, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultDto<Void>>() {
                        @Override
                        public void accept(ResultDto<Void> dto) throws Exception {
                            SavePreferencesView view = getView();
                            // Results that arrive after detachView are dropped by this check.
                            if (view != null) {
                                if (dto.success()) {
                                    view.onSaveSuccess(preferenceIds);
                                } else {
                                    view.onSaveError();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            SavePreferencesView view = getView();
                            if (view != null) {
                                view.onSaveError();
                            }
                        }
                    });
        }
    }

}
