package com.iflytek.mobileapm.agent.keys;

/**
 * apm的所有模块名，请注册模块时用此
 */
public interface ApmAgentApi {

    /**
     * block检测模块
     */
    String MODULE_BLOCK_DETECT = "mbd";

    /**
     * 严苛模式检测
     */
    String MODULE_STRICT_INFO = "msi";

    /**
     * 内存泄漏
     */
    String MODULE_MEMORY_LEAK = "mml";

    /**
     * 内存监控
     */
    String MODULE_MEMORY_WATCH = "mmw";

    /**
     * vitals参数
     */
    String MODULE_VITALS_INFO = "mvi";

    /**
     * method耗时统计
     */
    String MODULE_METHOD_TIME_CONSUMING = "mmtc";

    /**
     * HTTP模块
     */
    String MODULE_HTTP = "mh";
}
