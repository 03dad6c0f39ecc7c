/*
 * Runnable that loads a prepared javascript: URL into the notifier's WebView, skipping it when the
 * view is null; JsNotifier posts it to the UI handler.
 */
package com.iflytek.voiceplatform.train;

class JsLoadTask implements Runnable {
    final JsNotifier notifier;
    final String script;

    JsLoadTask(JsNotifier notifier, String script) {
        this.notifier = notifier;
        this.script = script;
    }

    @Override
    public void run() {
        if (notifier.webView != null) {
            notifier.webView.loadUrl(script);
        }
    }
}
