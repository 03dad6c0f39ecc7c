package com.iflytek.ys.core.util.system;

/**
 * APN类型
 */
public enum APNType {

    /** 基本网络 */
    Net,

    /** 代理网络 */
    Wap;
}
