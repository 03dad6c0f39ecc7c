/*
 * Contract for a single APM record. Its key selects the DataStorage that AbsApmModule.addData
 * files it in, and asJson gives its serialized form.
 */
package com.iflytek.mobileapm.agent.basemodule;

import org.json.JSONObject;

/**
 * <ul>
 *        客户端应该保存的数据
 * </ul>
 */
public interface ApmData {
    /**
     * 数据的key，用于查找对应的 DataStorage
     */
    public String getKey();
    
    /**
     * 数据的名称
     */
    public String getName();
    
    /**
     * 获取此数据所属类型
     */
    ApmDataType getType();
    
    public JSONObject asJson();


}
