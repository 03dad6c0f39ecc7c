/*
 * Splits Observer outcomes into three callbacks: onResult for each value, onNoResult when the
 * error is RxNoResultException, and onException for any other error. onSubscribe and onComplete
 * are overridable no-ops.
 */
package com.iflytek.lab.util.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RxResultObserver<T> implements Observer<T> {

    @Override
    final public void onNext(T t) {
        onResult(t);
    }

    @Override
    final public void onError(Throwable e) {
        if (e instanceof RxNoResultException) {
            onNoResult();
        } else {
            onException(e);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }

    public abstract void onResult(T t);

    public abstract void onException(Throwable e);

    public abstract void onNoResult();

}
