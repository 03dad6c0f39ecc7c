/*
 * Bridges JavaScript in a WebView to TrainVoiceActivity. Each @JavascriptInterface method forwards
 * its string unchanged to the activity given to the constructor, and only methods with that
 * annotation can be called from the page.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.alnedex.hmreader.app.biz.keepvoice.ui.TrainVoiceActivity;

@Keep
public class JSInterface {

    private TrainVoiceActivity mActivity;

    public JSInterface(TrainVoiceActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void phoneBind(String phoneNum) {
        mActivity.phoneBind(phoneNum);
    }

    @JavascriptInterface
    public void viewUserAgreements(String userAgreementPage) {
        mActivity.viewUserAgreements(userAgreementPage);
    }
}
