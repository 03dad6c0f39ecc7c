/*
 * Common contract for crash reporters: chainable setters for channel, user id and callback,
 * followed by init with a Context.
 */
package com.alnedex.hmreader.app.biz.crash;

import android.content.Context;

public interface CrashHelper {
    CrashHelper setChannelId(String channelId);

    CrashHelper setUserId(String userId);

    CrashHelper setCallback(CrashInfoListener callback);

    void init(Context context);
}
