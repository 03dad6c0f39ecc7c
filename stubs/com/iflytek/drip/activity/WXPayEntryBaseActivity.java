// Stand-in for the DripPay billing SDK (not served): a plain stand-in that answers unpaid.
package com.iflytek.drip.activity;

import android.app.Activity;
import android.os.Bundle;

/** The WeChat pay result screen: with no payment made there is no result to show, so it closes. */
public class WXPayEntryBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
