/*
 * Supplies one shared ResponseParser that returns the response string unchanged, so
 * HttpUrlConnectionObservable callers receive the raw text.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import com.alnedex.hmreader.app.rx.HttpUrlConnectionObservable;

public class PassthroughKeyMapper implements HttpUrlConnectionObservable.ResponseParser<String> {

    private static PassthroughKeyMapper instance;

    /**
     * The outer check skips the lock once the instance exists. The inner check, made under the
     * class lock, keeps a thread that waited on the lock from replacing an instance created in the
     * meantime.
     */
    public static PassthroughKeyMapper getInstance() {
        if (instance == null) {
            synchronized (PassthroughKeyMapper.class) {
                if (instance == null) {
                    instance = new PassthroughKeyMapper();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private PassthroughKeyMapper() {
    }

    @Override
    public String parse(String key) {
        return identity(key);
    }

    /**
     * 原样返回
     */
    public String identity(String key) {
        return key;
    }
}
