/*
 * Contract for components that ComponentManager loads by class name. Each one is initialised once
 * with a context and the WebView manager, then runs execute for each action, and is destroyed when
 * the manager tears down. SUCCESS and ERROR are the code strings used in ComponentResult.
 */
package com.iflytek.voiceplatform.base.browser.component;

import android.content.Context;

import com.iflytek.voiceplatform.base.browser.WebViewComponentManager;

public interface ChargeSupport {

    public static final String SUCCESS = "OK";
    public static final String ERROR = "Error";

    /**
     * 初始化组件，同时指定上下文和WebView回调。
     *
     * @param context
     * @param webViewEngine
     */
    public void init(Context context, WebViewComponentManager webViewEngine);

    /**
     * 根据Action和Args执行相应操作。
     *
     * @param action
     * @param args
     */
    public ComponentResult execute(String action, String args);

    /**
     * 销毁此组件
     */
    public void destroy();

}
