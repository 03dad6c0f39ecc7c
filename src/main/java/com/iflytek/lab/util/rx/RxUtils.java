/*
 * Provides emitter helpers that act only while the emitter is not disposed. It also has factories
 * for single-value and error Observables, no-op consumers, and a dispose helper that tolerates
 * null.
 */
package com.iflytek.lab.util.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RxUtils {
    final public static <T> void onNext(ObservableEmitter<T> emitter, T t) {
        // Skipping a disposed emitter lets late callbacks, such as dialog listeners firing after
        // unsubscribe, run without pushing to a finished stream.
        if (!emitter.isDisposed()) {
            emitter.onNext(t);
        }
    }

    /**
     * One disposed check covers both steps, so either the value and completion are both sent or
     * neither is.
     */
    final public static <T> void onNextAndComplete(ObservableEmitter<T> emitter, T t) {
        if (!emitter.isDisposed()) {
            emitter.onNext(t);
            emitter.onComplete();
        }
    }

    final public static <T> void onComplete(ObservableEmitter<T> emitter) {
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    final public static <T> void onError(ObservableEmitter<T> emitter, Throwable throwable) {
        if (!emitter.isDisposed()) {
            emitter.onError(throwable);
        }
    }

    /**
     * Each subscription emits t and then completes. With RxJava 2, a null t becomes a
     * NullPointerException error instead of a value.
     */
    final public static <T> Observable<T> createNull(final T t) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
                RxUtils.onNextAndComplete(emitter, t);
            }
        });
    }

    /**
     * Every subscriber receives the same throwable instance as an error, and no values.
     */
    final public static <T> Observable<T> createError(final Throwable throwable) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                RxUtils.onError(emitter, throwable);
            }
        });
    }

    final public static <T> Consumer<T> doNothong() {
        return new Consumer<T>() {
            @Override
            public void accept(T t) throws Exception {

            }
        };
    }

    /**
     * Passing this as the onError consumer makes errors disappear instead of reaching RxJava's
     * global error handler.
     */
    final public static Consumer<Throwable> noThrow() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        };
    }

    /**
     * Null and already-disposed inputs are skipped, and any throwable from dispose is swallowed.
     */
    public static final void dispose (Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            try {
                disposable.dispose();
            } catch (Throwable e) {

            }
        }
    }
}
