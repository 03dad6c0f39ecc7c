/*
 * Fetches the reader's saved preference ids from the server and passes them to an attached
 * LoadPreferencesView. The request runs on the io scheduler and its result comes back on the main
 * thread. A successful response's raw body is then parsed in a second Observable, again on io, and
 * the parsed list is delivered on the main thread. A request error or an unsuccessful result
 * becomes showLoadError, while parse problems never reach the view.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.presenter;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.app.biz.user.readpreferences.model.remote.PreferenceApi;
import com.alnedex.hmreader.app.biz.user.readpreferences.view.LoadPreferencesView;
import com.alnedex.hmreader.app.rx.ResultDto;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPreferencesPresenter extends BasePresenter<LoadPreferencesView> {

    /**
     * Results are dropped when getView returns null at delivery time, so the view must be attached
     * before this is called for anything to be shown.
     */
    public void loadPreferences() {
        PreferenceApi.fetchPreferences(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultDto<String>>() {
                    @Override
                    public void accept(ResultDto<String> dto) throws Exception {
                        // The view is read once here and reused by the inner parse callback, so
                        // the parsed list goes to this same instance.
                        final LoadPreferencesView view = getView();
                        if (view != null) {
                            if (dto.success()) {
                                final String rawBody = dto.rawBody;
                                // Parsing is moved off the main thread; a body shaped like
                                // {"data":{"preferenceIds":[3,7]}} yields the list [3, 7].
                                Observable.create(new ObservableOnSubscribe<List<Integer>>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<List<Integer>> e) throws Exception {
                                        List<Integer> preferIds = new ArrayList<>();
                                        try {
                                            JSONObject jsonObject = new JSONObject(rawBody);
                                            JSONObject dataObj = jsonObject.optJSONObject("data");
                                            // If the body has no "data" object, dataObj is null
                                            // and this line throws a NullPointerException, which
                                            // is not a JSONException and so ends in the empty
                                            // error consumer below without calling the view.
                                            JSONArray preferenceIdsArray = dataObj.optJSONArray("preferenceIds");
                                            // A missing or non-array preferenceIds leaves the list
                                            // empty, so showPreferences receives an empty list
                                            // rather than an error.
                                            if (preferenceIdsArray != null) {
                                                int length = preferenceIdsArray.length();
                                                for (int i = 0; i < length; i++) {
                                                    // optInt yields 0 for an entry that cannot be read
                                                    // as a number, so ["3","x"] becomes [3, 0].
                                                    preferIds.add(preferenceIdsArray.optInt(i));
                                                }
                                            }
                                            RxUtils.onNextAndComplete(e, preferIds);
                                        } catch (JSONException e1) {
                                            // Malformed JSON still completes the stream with
                                            // whatever ids were added before the failure.
                                            RxUtils.onNextAndComplete(e, preferIds);
                                        }
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<List<Integer>>() {
                                            @Override
                                            public void accept(List<Integer> preferences) throws Exception {
                                                view.showPreferences(preferences);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                // errors while parsing are ignored
                                            }
                                        });
                            } else {
                                // A response that arrived but reports failure is handled the same
                                // way as a request error.
                                view.showLoadError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoadPreferencesView view = getView();
                        if (view != null) {
                            view.showLoadError();
                        }
                    }
                });
    }

}
