/*
 * Callback for a picked voice, reporting either a virtual anchor result or one of the user's own
 * voices.
 */
package com.alnedex.hmreader.app.biz.book.anchor.action;

import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

public interface VoiceSelectListener {

    void onVirtualResultSelected(VirtualResult anchor);

    void onUserVoiceSelected(HMUserVoice keepVoice);

}
