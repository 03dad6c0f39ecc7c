/*
 * Contract that supplies a CallHandler for a given string key.
 */
package com.alnedex.hmreader.app.biz.book.reading.catalog;

import com.iflytek.lab.handler.CallHandler;

public interface HandlerFactory {
    CallHandler getHandler(String key);
}
