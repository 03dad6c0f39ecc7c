package com.iflytek.voiceplatform.base.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 对WebView的包裹类。
 *
 * <p>此类的意义在于将{@link WebChromeClient}的设置转换到{@link DelegatingChromeClient}之上，
 * 以确保{@link JsPromptInterceptor}接口的正常使用。</p>
 *
 * @see DelegatingChromeClient
 */
public class VPWebView extends WebView {

	private DelegatingChromeClient chromeClient;

	public VPWebView(Context context) {
		super(context);
	}
	
	public VPWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VPWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取包裹后的WebChromeClient，未设置时返回null。
	 */
	public DelegatingChromeClient getChromeClient() {
		return chromeClient;
	}
	
	@Override
	public void setWebChromeClient(WebChromeClient client) {
        // Every client is wrapped, including null. Each call creates a new wrapper, so an
        // interceptor set on the previous wrapper does not carry over.
        this.chromeClient = new DelegatingChromeClient(client);
        super.setWebChromeClient(this.chromeClient);
	}
}
