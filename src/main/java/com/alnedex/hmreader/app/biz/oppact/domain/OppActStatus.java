/*
 * Wraps the server's answer on whether the user has already taken part in an activity.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

/**
 * Description:活动状态
 */
@Keep
public class OppActStatus {

    public static final int STATUS_NOT_PARTICIPATE = 1;
    public static final int STATUS_PARTICIPATED = 2;

    //1 未参与,2 已参与
    public int status;
    public String description;

    /**
     * Only status 2 counts as participated, so 1 and any unknown value give false.
     */
    public boolean isParticipated() {
        return status == STATUS_PARTICIPATED;
    }


    @Override
    public String toString() {
        return "OppActStatus{" +
                "status=" + status +
                ", description='" + description + '\'' +
                '}';
    }
}
