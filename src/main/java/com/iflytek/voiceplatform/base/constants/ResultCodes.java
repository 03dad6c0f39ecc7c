package com.iflytek.voiceplatform.base.constants;

/**
 * 错误码列表
 */
public interface ResultCodes {

    /**
     * 操作成功
     */
    String RESULT_OK = "000000";

    /**
     * 未知错误
     */
    String ERROR_UNKNOWN = "600000";

    /**
     * 参数非法
     */
    String ERROR_PARAM_INVALID = "600100";

    /**
     * 解析json响应时出错
     */
    String ERROR_600101 = "600101";

    /**
     * 网络错误，通常是因为网络未连接、连接超时、服务器无响应等
     */
    String ERROR_600102 = "600102";

    /**
     * 请求超时
     */
    String ERROR_600103 = "600103";

    /**
     * 数据解包错误，通常是因为服务器数据格式错误
     */
    String ERROR_600104 = "600104";

    /**
     * 录音权限不足
     */
    String ERROR_600105 = "600105";

    /**
     * 训练中有需要读的内容无语音
     */
    String ERROR_600106 = "600106";

    /**
     * 当前网络不稳定
     */
    String ERROR_600107 = "600107";

    /**
     * 文件上传失败，需要用户进行重试
     */
    String ERROR_600108 = "600108";

}
