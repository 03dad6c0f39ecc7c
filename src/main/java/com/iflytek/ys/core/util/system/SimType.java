package com.iflytek.ys.core.util.system;

/**
 * 运营商类型的枚举
 */
public enum SimType {

    /**
     * 没有插入SIM卡
     */
    Null,
    /**
     * 中国移动
     */
    China_Mobile,

    /**
     * 中国联通
     */
    China_Unicom,

    /**
     * 中国电信
     */
    China_Telecom,

    /**
     * 中国铁通
     */
    China_Tietong,

    /**
     * 未知
     */
    Unknown,

}
