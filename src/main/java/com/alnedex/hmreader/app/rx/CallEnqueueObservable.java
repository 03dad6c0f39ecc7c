/*
 * Runs the base class's OkHttp call asynchronously with enqueue when subscribed. A single callback
 * object serves as both the OkHttp Callback and the observer's Disposable: disposing cancels the
 * call, and its results are forwarded to the base class emit methods. The tracer's start event
 * fires before the request is queued.
 */
package com.alnedex.hmreader.app.rx;

import com.iflytek.lab.net.AbstractParser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallEnqueueObservable<T> extends BaseDtoCallObservable<T> {

    public CallEnqueueObservable(Call call, String returnCodeKey, String messageKey, String dataKey, Type type) {
        super(call, returnCodeKey, messageKey, dataKey, type, null);
    }

    public CallEnqueueObservable(Call call, String returnCodeKey, String messageKey, String dataKey,Type type,AbstractParser<T> parser) {
        super(call, returnCodeKey, messageKey, dataKey, type, parser);
    }

    @Override
    protected void subscribeActual(Observer<? super ResultDto<T>> observer) {
        super.traceStart();
        EnqueueCallback<T> callback = new EnqueueCallback<T>(this, observer);
        // The observer gets its Disposable before the call is queued, so it can cancel even before
        // any callback arrives.
        observer.onSubscribe(callback);
        call.enqueue(callback);
    }

    private static final class EnqueueCallback<T> implements Disposable, Callback {
        /**
         * Holds the observable rather than the call so that dispose and isDisposed act on the same
         * protected call the emit methods check.
         */
        private CallEnqueueObservable observable;
        private Observer<? super ResultDto<T>> emitter;

        private EnqueueCallback(CallEnqueueObservable observable, Observer<? super ResultDto<T>> emitter) {
            this.observable = observable;
            this.emitter = emitter;
        }

        @Override
        public void onFailure(Call call, IOException t) {
            observable.emitFailure(call, t, emitter);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            observable.emitResponse(call, response, emitter);
        }

        @Override
        public void dispose() {
            // This acts on the underlying call. The call.isCanceled() checks in the base class then stop
            // any emission for it.
            observable.call.cancel();
        }

        @Override
        public boolean isDisposed() {
            // Disposal state is read from the call itself, so an OkHttp-side cancel also reports
            // as disposed.
            return observable.call.isCanceled();
        }
    }
}
