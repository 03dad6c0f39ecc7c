/*
 * Connects a WebView's JS prompts to named components. Construction installs a bridge config with
 * a fixed prefix, hooks a JsPromptBridge into a VPWebView's chrome client and creates the
 * ComponentManager. Matching prompts reach executeRequest, and registration and destroy act on
 * that same ComponentManager.
 */
package com.iflytek.voiceplatform.base.browser;

import android.webkit.WebView;

import com.iflytek.voiceplatform.base.browser.component.ChargeSupport;
import com.iflytek.voiceplatform.base.browser.component.ComponentManager;
import com.iflytek.ys.core.util.log.Logging;

import java.util.concurrent.ConcurrentHashMap;

/**
 * WebView组件管理类。
 * 
 * <p>通过{@link JsPromptBridge}拦截JS prompt请求，并交给{@link ComponentManager}中注册的组件处理。</p>
 */
public class WebViewComponentManager {
	
	private static final String TAG = "WebViewComponentManager";

	/**
	 * WebView实例
	 */
	private final WebView webView;

	/**
	 * 组件配置信息
	 */
	WebViewConfig bridge;

	/**
	 *通过js prompt机制交换数据的桥梁
	 */
	private JsPromptBridge promptBridge;

	/**
	 * 组件管理类实例
	 */
	protected ComponentManager componentHost;


	final String executeRequest(String service, String action, String callbackId) {
		if (null == componentHost) {
			return "";
		}

		return componentHost.exec(service, action, callbackId);
	}
	
	/**
	 * 创建组件管理类。
	 */
	public WebViewComponentManager(WebView webView) {
	    // Created before initWebView runs, because initWebView hands the bridge to the chrome
	    // client.
	    this.promptBridge = new JsPromptBridge(this);
		this.webView = webView;
		initWebView();
	}

	private void initWebView() {
	    ComponentConfigBuilder builder = WebViewConfig.builder();
		// This prefix replaces the builder's default. apply stores the config in bridge, which
		// JsPromptBridge reads on every prompt.
		builder.setPrefix("ysvp_sdk_js_callback:").apply(this);
		
		if (webView instanceof VPWebView) {
			DelegatingChromeClient chromeClient = ((VPWebView) webView).getChromeClient();
			
			if (null == chromeClient) {
				chromeClient = new DelegatingChromeClient();
				// VPWebView wraps this client in a second wrapper. Prompts still reach the
				// interceptor, because the outer wrapper forwards onJsPrompt to this inner one.
				webView.setWebChromeClient(chromeClient);
			}
			chromeClient.setPromptInterceptor(this.promptBridge);
		} else {
			// Other WebViews get no interceptor, so their prompts never reach the components.
			Logging.d(TAG, "initView()| not VPWebView, do nothing");
		}
		
		// Created last, after the config and interceptor are in place.
		this.componentHost = new ComponentManager(this.webView.getContext(), this);
	}

	public ConcurrentHashMap<String, ChargeSupport> getComponents() {
		return this.componentHost.getComponents();
	}


	/**
	 * 设置组件配置信息。
	 * 
	 */
	void setBridge(WebViewConfig b) {
		this.bridge = b;
	}

	/**
	 * 取消注册自定义组件
	 */
	public void unregisterComponent(String service) {
		Logging.i(TAG, "unRegisterComponents, serviceName is: " + service);
		this.componentHost.removeComponent(service);
	}

	/**
	 * 注册自定义组件
	 */
	public void registerComponent(String service, ChargeSupport component) {
		Logging.i(TAG, "registerComponents, serviceName is: " + service);
		this.componentHost.addComponent(service, component);
	}

	/**
	 * 销毁申请的资源
	 */
	public void destroy() {
		this.componentHost.destroyAll();
	}
}
