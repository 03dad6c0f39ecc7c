/*
 * Wraps another CrashHelper and forwards every call to it. init also subscribes to user info
 * changes, so a user id that appears later is passed to the delegate. CrashHelperFactory uses this
 * wrapper when no user id exists when the helper is created. Each setter returns whatever the
 * delegate returns, so init must be called on the wrapper itself, not on a setter's result, or the
 * listener is never registered.
 */
package com.alnedex.hmreader.app.biz.crash;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.user.UserInfoChangedListener;

public class ObserveUidCrashHelper implements CrashHelper{
    private CrashHelper delegate;

    public ObserveUidCrashHelper(CrashHelper delegate) {
        this.delegate = delegate;
        Logging.d("ObserveUidCrashHelper", "noUid go ObserveUidCrashHelper");
    }

    @Override
    public CrashHelper setChannelId(String channelId) {
        return delegate.setChannelId(channelId);
    }

    @Override
    public CrashHelper setUserId(String userId) {
        return delegate.setUserId(userId);
    }

    @Override
    public CrashHelper setCallback(CrashInfoListener callback) {
        return delegate.setCallback(callback);
    }

    @Override
    public void init(Context context) {
        delegate.init(context);
        // A listener is added on every init call.
        ModuleRegistry.getUserModule().addUserInfoChangedListener(new UserInfoChangedListener() {
            @Override
            public void onUserInfoChanged(User user) {
                // A null user or an empty id is ignored, so the previously set id stays in effect.
                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                    setUserId(user.getUserId());
                }
            }
        });
    }
}
