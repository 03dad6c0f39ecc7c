/*
 * One list of received voices plus a boxed total, where getTotalSize turns a missing total into 0.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class HMReceiveListResp {

    public Integer totalSize;
    public List<HMReceiveVoice> voices; //我收到的列表

    public int getTotalSize() {
        return totalSize == null ? 0 : totalSize;
    }
}
