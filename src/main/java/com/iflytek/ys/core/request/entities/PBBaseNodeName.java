package com.iflytek.ys.core.request.entities;

/**
 * 数据接口 pb格式定义请求中通用的节点名称
 */
public interface PBBaseNodeName extends BaseNodeName {

    /** 应用标识 */
    public static final String appid = "appid";

    /** 客户端版本号 */
    public static final String clientVer = "clientVer";

    /** Mac地址 */
    public static final String mac = "mac";

    /** CPU */
    public static final String cpu = "cpu";

    /** 基站地址 */
    public static final String cellId = "cellId";

    /** Android id */
    public static final String androidId = "androidId";

    /** userId */
    public static final String userId = "userId";

    /** 分辨率/resolution */
    public static final String density = "density";
}
