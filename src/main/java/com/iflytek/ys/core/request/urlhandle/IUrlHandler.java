package com.iflytek.ys.core.request.urlhandle;

import com.iflytek.ys.core.request.interfaces.IOSSPRequestAction;

/**
 * 协议请求的地址
 */
public interface IUrlHandler<REQUEST> {

    /**
     * 获取请求地址
     *
     * @param baseUrl        网站根目录
     * @param posData        请求的Post数据。
     * @param request        请求的对象
     * @param actionParam    请求对象接收到的参数，一般情况下，请求Url与请求参数无关，但有些情况下请求的url会根据请求参数来进行变化。
     * @return http请求的地址
     */
    String generateRequestUrl(String baseUrl, byte[] posData, long time, REQUEST request, IOSSPRequestAction<?> actionParam);

    /**
     * http 请求最终发送前，最后一次修改请求的Url
     *
     * @param baseUrl        协议的出厂设置的请求地址
     * @param requestUrl     generateRequestUrl获取到的请求url
     * @param posData        请求的Post数据。
     * @param request        请求的对象
     * @param actionParam    请求对象接收到的参数，一般情况下，请求Url与请求参数无关，但有些情况下请求的url会根据请求参数来进行变化。
     *
     * @return http请求的地址
     */
    String transformRequestUrl(String baseUrl, String requestUrl, byte[] posData, long time, REQUEST request, IOSSPRequestAction<?> actionParam);
}
