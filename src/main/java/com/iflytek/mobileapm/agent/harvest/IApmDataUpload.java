/*
 * Custom reporting hook; Harvester passes it each non-empty result list.
 */
package com.iflytek.mobileapm.agent.harvest;

import com.iflytek.mobileapm.agent.basemodule.HarvestResult;

import java.util.List;

/** 数据上报的接口定义; */
public interface IApmDataUpload {

    void upload(List<HarvestResult> results);
}
