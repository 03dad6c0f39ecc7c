/*
 * Bundles a user voice list with two display flags. The constructor stores the list reference as
 * given, without copying or null checks.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.List;

public class UserVoiceList {
    public boolean mIsGainVoice;
    public boolean mCanShowNewFlag;
    public List<HMUserVoice> mUserVoiceList;

    public UserVoiceList(boolean isGainVoice, boolean canShowNewFlag, List<HMUserVoice> userVoiceList) {
        mIsGainVoice = isGainVoice;
        mCanShowNewFlag = canShowNewFlag;
        mUserVoiceList = userVoiceList;
    }
}
