package com.iflytek.ys.core.request.urlhandle;

import com.iflytek.ys.core.request.interfaces.IOSSPRequestAction;
import com.iflytek.ys.core.util.common.DateTimeUtils;

import java.text.MessageFormat;

/**
 * 默认的Url处理类。
 * <p/>
 * Url 格式  [baseUrl]?c=[c]&v=[v]&t=[t]
 * <p/>
 * baseUrl：网站根路径
 * c: 服务编号，该编号与请求PB对象的编号一致。
 * v: 业务版本号
 * t: 当前时间，格式为yyyyMMddHHmmss
 */

public class DefaultUrlHandler<REQUEST> implements IUrlHandler<REQUEST> {
    @Override
    public String generateRequestUrl(String baseUrl, byte[] posData, long time, REQUEST request, IOSSPRequestAction<?> actionParam) {
        // The time is in epoch milliseconds and is formatted to 14 digits, for example
        // 20240101120000.
        String timeStamp = DateTimeUtils.fmtDateToStr(time, "yyyyMMddHHmmss");

        // baseUrl is joined into the MessageFormat pattern, so any braces or single quotes in it
        // are read as pattern syntax.
        return MessageFormat.format(baseUrl + "?c={0}&v={1}&t={2}",
                actionParam.getCmd(), actionParam.getProtocolVersion(), timeStamp);
    }

    @Override
    public String transformRequestUrl(String baseUrl, String requestUrl, byte[] posData, long time, REQUEST request, IOSSPRequestAction<?> actionParam) {
        // The requests pass the url generated above as baseUrl, so it keeps the c, v and t query.
        return baseUrl;
    }
}
