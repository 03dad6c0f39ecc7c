package com.iflytek.ys.core.request.interfaces;

/**
 * 对与ossp服务进行请求的请求参数需要实现的接口。
 */
public interface IOSSPRequestAction<BASE> {
    /*
     * 服务标识。
     * @return
     */
    String getCmd();

    /**
     * 协议版本号
     *
     * @return
     */
    String getProtocolVersion();

    /**
     * 返回请求BASE对象
     */
    BASE getBaseParam();
}
