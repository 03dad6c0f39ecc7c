/*
 * Callback that opens an activity's content, given a context.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.content.Context;

import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

public interface OppActShowListener {

    void onShow(Context context, OppContent content);
}
