package com.iflytek.ys.core.request.urlhandle;

import com.iflytek.ys.core.request.interfaces.IOSSPRequestAction;
import com.iflytek.ys.core.util.common.DateTimeUtils;
import com.iflytek.ys.core.util.xml.XmlDoc;

import java.text.MessageFormat;

/**
 * 默认的xml urlhandler。
 * 使用在以xml结构传数据的请求中。
 * <p/>
 * Url 格式  [baseUrl]?cmd=[cmd]&t=[t]
 * <p/>
 * baseUrl：网站根路径
 * cmd: 服务编号，该编号与请求Xml对象的编号一致。
 * t: 当前时间，格式为yyyyMMddHHmmss
 */

public class DefaultXmlUrlHandler implements IUrlHandler<XmlDoc> {
    @Override
    public String generateRequestUrl(String baseUrl, byte[] posData, long time, XmlDoc request, IOSSPRequestAction<?> actionParam) {
        // Same 14-digit yyyyMMddHHmmss stamp as the protobuf handler; the query has no version
        // field.
        String timeStamp = DateTimeUtils.fmtDateToStr(time, "yyyyMMddHHmmss");

        // baseUrl becomes part of the pattern, so braces or single quotes in it change the output
        // or throw.
        return MessageFormat.format(baseUrl + "?cmd={0}&t={1}",
                actionParam.getCmd(), timeStamp);
    }

    @Override
    public String transformRequestUrl(String baseUrl, String requestUrl, byte[] posData, long time, XmlDoc request, IOSSPRequestAction<?> actionParam) {
        // The request passes the url generated above as baseUrl, so it keeps the cmd and t query.
        return baseUrl;
    }
}
