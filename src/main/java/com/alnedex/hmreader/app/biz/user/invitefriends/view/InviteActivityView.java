/*
 * Callbacks the activity presenter uses to show the fetched invite activity or an error message.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.view;

import com.alnedex.hmreader.app.biz.user.domain.InviteFriendsActivityInfo;

public interface InviteActivityView {

    void showActivityInfo(InviteFriendsActivityInfo activityInfo);

    void showError(String message);

}
