package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

/**
 * 语音转写进度信息
 */
@Keep
public class XvcInfo {
}
