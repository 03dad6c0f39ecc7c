package com.iflytek.lab.framework.mvp;

/**
 * Presenter of one view: attachView keeps the view, detachView lets it go, and results that come
 * after the detach find getView() null.
 */
public class BasePresenter<V> {
    private V mView;

    public BasePresenter<V> attachView(V view) {
        // Attaching again replaces the view; returning this allows chaining.
        mView = view;
        return this;
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        // Null before attachView and after detachView; callers must check.
        return mView;
    }
}
