package com.iflytek.voiceplatform.base.browser;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * JS提示框拦截器。
 *
 * {@link DelegatingChromeClient#onJsPrompt(WebView, String, String, String, JsPromptResult)}执行时首先检查是否有JsPromptInterceptor的注册，如果注册了则
 * 调用此实现。若此实现未处理该请求，则执行默认代码。
 */
public interface JsPromptInterceptor {

	/**
	 * 解析JsPrompt中的消息。
	 * 
	 * @param view
	 *            触发请求的WebView
	 * @param url
	 *            触发请求的url，标识当前显示的页面url
	 * @param message
	 *            提示对话框上要展示的消息，即JS的请求，由Web前端指定，特定前缀作为请求的标识
	 * @param defaultValue
	 *            提示对话框上文本框的默认值
	 * @param result
	 *            JsPromptResult类型的回调对象
	 * @return 已处理该请求返回{@code true}，否则返回{@code false}
	 */
	public boolean interceptJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result);

}
