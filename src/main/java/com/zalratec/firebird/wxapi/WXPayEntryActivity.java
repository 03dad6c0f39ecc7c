/*
 * Declares nothing of its own; all behaviour comes from WXPayEntryBaseActivity.
 */
package com.zalratec.firebird.wxapi;

import com.iflytek.drip.activity.WXPayEntryBaseActivity;

public class WXPayEntryActivity extends WXPayEntryBaseActivity {
}
