/*
 * Contract for one loaded ad: its id and description, view registration, click handling and
 * teardown.
 */
package com.alnedex.hmreader.app.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

public interface AdInstance {
    /**
     * ExitAdController passes this value to ExitAdDialog, which loads it with Glide as the ad
     * image.
     */
    String getAdId();

    /**
     * 注册自定义广告控件
     */
    void registerView(View view);

    /**
     * 注册广告容器控件
     */
    void registerContainer(ViewGroup container);

    /**
     * 处理广告点击
     */
    void onClick(Activity activity, View view, Point downPoint, Point upPoint);

    String getDescription();

    void destroy();
}
