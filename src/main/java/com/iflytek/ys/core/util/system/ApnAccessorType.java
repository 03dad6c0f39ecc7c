package com.iflytek.ys.core.util.system;

/**
 * Apn Accessor Type - 上网通道类型
 */
public enum ApnAccessorType {
    /** WIFI */
    WIFI,

    /** 移动WAP */
    CMWAP,

    /** 电信WAP */
    CTWAP,

    /** 联通WAP */
    UNIWAP,

    /** 移动NET */
    CMNET,

    /** 联通NET */
    UNINET,

    /** 电信NET */
    CTNET,

    /** 未知 */
    UNKNOWN;
}
