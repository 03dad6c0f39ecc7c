/*
 * Response holder for a payment page link, read through getPayUrl.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 咪咕支付链接
 */
@Keep
public class MiguPayUrlInfo {

    private String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}
