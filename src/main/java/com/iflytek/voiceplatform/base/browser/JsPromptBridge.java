/*
 * Turns JS prompt messages that start with the manager's configured prefix into component calls.
 * The prompt's default value serves as the callback id, and the manager's reply goes back to the
 * page through the prompt result.
 */
package com.iflytek.voiceplatform.base.browser;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * {@link JsPromptInterceptor}实现桥接。
 * 
 * 使用JS hook(JsPrompt )的方式和Web进行通信
 */
class JsPromptBridge implements JsPromptInterceptor {

	private static final String TAG = "WebViewComponentManager";

    final WebViewComponentManager manager;

    JsPromptBridge(WebViewComponentManager manager){
        this.manager = manager;
    }

	@Override
	public boolean interceptJsPrompt(WebView view, String url, String message,
									 String defaultValue, JsPromptResult result) {
		Logging.i(TAG, "onJsPrompt()| message= " + message
				+ ", defaultValue= " + defaultValue);

		String prefix = this.manager.bridge.getPrefix();

		if (message.startsWith(prefix)) {
			try {
				// The text after the prefix must be a JSON array. For example, with prefix p:, the
				// message p:["svc","act"] gives service svc and action act.
				JSONArray requestJson = new JSONArray(message
						.substring(prefix.length()));

				String service = requestJson.getString(0);
				String action = requestJson.getString(1);

				String callbackId = defaultValue;
				String r = this.manager.executeRequest(service, action, callbackId);

				Logging.i(TAG, "web request end, result is " + r);
				result.confirm(r);
			} catch (JSONException e) {
				// A malformed array, or one with fewer than two items, gets this fixed error text,
				// and the prompt still counts as handled.
				result.confirm("{ code: 'Error', message: 'Error' }");
				Logging.e(TAG, "onJsPrompt error", e);
			}

			return true;
		}
		
		return false;
	}

}
