/*
 * Routes reader events to a stack of callbacks and delivers each event only to the callback pushed
 * last. Views attached through attachView or addCallback are pushed onto the stack. detachView
 * empties the stack before the base presenter detaches, so no callback is notified after that.
 * Progress and state-change events reach the top callback only when it also implements
 * ExtendedCallback; otherwise they are dropped, not passed down to a lower entry.
 */
package com.alnedex.hmreader.app.biz.book.reading.presenter;

import com.iflytek.epub.bean.IntTriple;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ICatalogItem;
import com.alnedex.hmreader.search.SearchSource;
import io.reactivex.Observable;

import java.util.Stack;

public abstract class CallbackPresenter extends BasePresenter {

    private CallbackStack dispatcher = new CallbackStack();

    @Override
    public BasePresenter attachView(Object v) {
        // The view must implement Callback, or this cast throws ClassCastException.
        return addCallback((Callback)v);
    }

    public BasePresenter addCallback(Callback callback) {
        dispatcher.push(callback);
        return this;
    }

    @Override
    public void detachView() {
        dispatcher.clear();
        super.detachView();
    }

    /**
     * 将事件分发给栈顶的回调
     */
    public static class CallbackStack implements ExtendedCallback {

        private Stack<Callback> callbacks = new Stack<>();

        public void push(Callback callback) {
            // Null is never stored, so top() returns null only when the stack is empty.
            if (callback != null) {
                callbacks.push(callback);
            }
        }

        public void remove(Callback callback) {
            // The argument is compared by identity, and only the current top can be removed. A
            // callback lower in the stack stays put, so callers must remove callbacks in reverse
            // push order.
            if (!callbacks.isEmpty() && callbacks.peek() == callback) {
                callbacks.pop();
            }
        }

        public void clear() {
            if (!callbacks.isEmpty()) {
                callbacks.clear();
            }
        }

        private Callback top() {
            return callbacks.isEmpty()? null : callbacks.peek();
        }

        @Override
        public void onEvent(int event, String value, boolean ok) {
            Callback callback = top();
            if (callback != null) {
                callback.onEvent(event, value, ok);
            }
        }

        @Override
        public void onComplete() {
            Callback callback = top();
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        public void onProgress(boolean progress, IntTriple intTriple) {
            Callback callback = top();
            // A plain Callback on top simply misses this event; it is not forwarded to the next
            // entry down.
            if (callback != null && callback instanceof ExtendedCallback)
                ((ExtendedCallback) callback).onProgress(progress, intTriple);
        }

        @Override
        public void onStateChanged(boolean isNormalState) {
            Callback callback = top();
            if (callback != null && callback instanceof ExtendedCallback)
                ((ExtendedCallback) callback).onStateChanged(isNormalState);
        }
    }

    public interface ExtendedCallback extends Callback {
        void onStateChanged(boolean isNormalState);
        void onProgress(boolean progress, IntTriple intTriple);
    }

    public interface CatalogSource {
        Observable<DTO<SearchSource>> loadCatalog(ICatalogItem item, int pageToken);
    }

    public interface Callback {

        void onEvent(int event, String value, boolean ok);
        void onComplete();
    }
}
