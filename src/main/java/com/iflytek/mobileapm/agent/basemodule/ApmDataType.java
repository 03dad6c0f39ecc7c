/*
 * Values reported by ApmData.getType; no behaviour is attached to either constant here.
 */
package com.iflytek.mobileapm.agent.basemodule;

/********************************************************************************
 ** 统计分析中的数据分为问题型数据与统计型数据
 ********************************************************************************/

public enum ApmDataType {
    
    PROBLEM,
    
    STATISTICAL,

}
