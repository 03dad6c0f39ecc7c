package com.alnedex.hmreader.app.biz.log;

import com.iflytek.ys.core.util.json.IJsonSerializable;

/**
 * 上传基类
 */

public abstract class MonitorInfo implements IJsonSerializable{

}
