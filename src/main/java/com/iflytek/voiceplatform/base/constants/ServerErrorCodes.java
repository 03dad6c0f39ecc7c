/*
 * Lists the three-digit error codes the server returns, from 601 to 617, kept as strings. They
 * stay apart from the six-digit local codes in ResultCodes.
 */
package com.iflytek.voiceplatform.base.constants;

/**
 * Interface fields are implicitly public static final. Since the codes are String, compare them
 * with equals against the code text from the server, never with ==.
 */
public interface ServerErrorCodes {
    /**
     * 此服务已被禁用
     */
    String SERVER_ERROR_601 = "601";

    /**
     * 缺少必要参数
     */
    String SERVER_ERROR_602 = "602";

    /**
     * 此AppId未授权此服务
     */
    String SERVER_ERROR_603 = "603";

    /**
     * token未登录
     */
    String SERVER_ERROR_604 = "604";

    /**
     * 此appkey未授权此apiKey,验证网关产品维度权限
     */
    String SERVER_ERROR_605 = "605";

    /**
     * 此appkey未授权此apiKey下的此接口,验证网关接口维度权限
     */
    String SERVER_ERROR_606 = "606";

    /**
     * 此appkey无法访问此接口,验证网关个人或企业用户权限
     */
    String SERVER_ERROR_607 = "607";

    /**
     * 用户未授权此服务
     */
    String SERVER_ERROR_608 = "608";

    /**
     * 请求次数已经超过最大次数限
     */
    String SERVER_ERROR_609 = "609";

    /**
     * 访问ip在白名单列表之外
     */
    String SERVER_ERROR_610 = "610";

    /**
     * 此接口无法完成VLR操作
     */
    String SERVER_ERROR_611 = "611";

    /**
     * 上传的h5key值为空
     */
    String SERVER_ERROR_613 = "613";

    /**
     * 上传的h5key值的授权码与实际数据的h5key值的签名不一致
     */
    String SERVER_ERROR_614 = "614";

    /**
     * 上传的h5key解析失败
     */
    String SERVER_ERROR_615 = "615";

    /**
     * 上传的h5key的数据字段值为空
     */
    String SERVER_ERROR_616 = "616";

    /**
     * 上传的h5key的数据处理出现错误
     */
    String SERVER_ERROR_617 = "617";


}
