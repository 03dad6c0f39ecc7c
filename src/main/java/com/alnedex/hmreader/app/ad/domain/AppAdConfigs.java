package com.alnedex.hmreader.app.ad.domain;

import android.support.annotation.Keep;

/**
 * 应用的广告配置，由服务端下发
 */
@Keep
public class AppAdConfigs {
}
