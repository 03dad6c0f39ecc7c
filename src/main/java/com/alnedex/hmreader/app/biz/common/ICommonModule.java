/*
 * Module contract that, on top of ModuleInitializer, opens a web page from a URL and a title.
 */
package com.alnedex.hmreader.app.biz.common;

import android.content.Context;

import com.alnedex.hmreader.app.biz.ModuleInitializer;

public interface ICommonModule extends ModuleInitializer {

    void openWebPage(Context context, String url, String title);
}
