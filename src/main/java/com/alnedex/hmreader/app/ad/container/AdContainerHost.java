/*
 * Exposes the LinearLayout that a host supplies through its single method.
 */
package com.alnedex.hmreader.app.ad.container;

import android.widget.LinearLayout;

/**
 * 广告容器宿主
 */
public interface AdContainerHost {
    LinearLayout getContainer();
}
