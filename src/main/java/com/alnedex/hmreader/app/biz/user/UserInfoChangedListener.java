/*
 * Receives the changed User; registered through IUserModule.addUserInfoChangedListener.
 */
package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.app.bean.User;

public interface UserInfoChangedListener {
    void onUserInfoChanged(User user);
}
