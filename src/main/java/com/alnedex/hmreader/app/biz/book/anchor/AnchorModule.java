/*
 * Module initializer for the anchor feature, kept from code shrinking by @Keep; its init does
 * nothing, so start-up runs no anchor work here.
 */
package com.alnedex.hmreader.app.biz.book.anchor;

import android.app.Application;
import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.ModuleInitializer;

/**
 * 主播模块
 */
@Keep
public class AnchorModule implements ModuleInitializer {

    public static final String TAG = "anchor";

    @Override
    public void init(Application application) {

    }
}
