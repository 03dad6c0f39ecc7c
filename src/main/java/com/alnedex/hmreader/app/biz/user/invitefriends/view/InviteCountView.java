/*
 * Callbacks the count presenter uses to show invite counts or an error message.
 */
package com.alnedex.hmreader.app.biz.user.invitefriends.view;

import com.alnedex.hmreader.app.biz.user.domain.InviteFriendsCountInfo;

public interface InviteCountView {

    void showCountInfo(InviteFriendsCountInfo countInfo);

    void showError(String message);

}
