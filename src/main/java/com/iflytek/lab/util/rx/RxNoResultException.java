/*
 * A single unchecked exception instance that signals an empty result. RxResultObserver routes it
 * to onNoResult instead of onException.
 */
package com.iflytek.lab.util.rx;

public class RxNoResultException extends RuntimeException {
    /**
     * Created at class load, so getInstance returns this same object. Its stack trace is captured
     * at that first construction.
     */
    private static RxNoResultException instance = new RxNoResultException();
    private RxNoResultException() {
        super("No result exception");
    }

    public final static RxNoResultException getInstance() {
        if (instance == null) {
            synchronized(RxNoResultException.class) {
                if (instance == null) {
                    instance = new RxNoResultException();
                }
            }
        }
        return instance;
    }
}
