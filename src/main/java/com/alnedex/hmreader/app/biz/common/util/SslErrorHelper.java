/*
 * Handles a WebView SSL error according to the app's install channel. On the "googleplay" channel
 * a dialog asks the user, and the OK button proceeds with the load while Cancel cancels it. On
 * every other channel, including an empty one, the handler is cancelled at once without asking. In
 * the dialog case the handler is resolved only from a button click.
 */
package com.alnedex.hmreader.app.biz.common.util;

import android.content.Context;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;

public class SslErrorHelper {

    public static final void handleSslError(final Context context, final SslErrorHandler handler) {
        String channel = IflyHelper.getChannel(HMApp.getApp());
        // The emptiness check runs before equals, and the match is exact and case-sensitive.
        if (StringUtil.isNotEmpty(channel) && channel.equals("googleplay")) {
            AlertDialog alertDialog = new AlertDialog(context)
                    .setMessage(context.getString(R.string.web_tips_content))
                    .setRightButton(context.getString(R.string.alert_click_ok), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.proceed();
                        }
                    })
                    .setLeftButton(context.getString(R.string.alert_click_cancel), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.cancel();
                        }
                    });
            alertDialog.show();
        } else {
            // Without the user's consent a page with an invalid certificate is not loaded
            handler.cancel();
        }
    }

}
