/*
 * Contract the framework uses to drive a module, which also receives strategy updates as a
 * StrategyListener. AbsApmModule supplies setModuleName, addData and harvest, and leaves start,
 * stop, destroy, setRunning and the StrategyListener methods to subclasses.
 */
package com.iflytek.mobileapm.agent.basemodule;

import com.iflytek.mobileapm.agent.strategy.StrategyListener;

import java.util.Collection;

/**
 * 模块必须实现接口,以方便模块间调用和框架引用
 */
public interface ApmModule extends StrategyListener {
    
    /**
     * 设置模块名称并初始化
     */
    void setModuleName(String moduleName);

    /**
     * 开始监听各类数据
     */
    void start();

    /**
     * 销毁数据
     */
    void destroy();
    
    /**
     * 添加apm相关的各种数据
     *
     * @param apmData ApmData实现类
     */
    void addData(ApmData apmData);
    
    /**
     * <ul>
     * <li>开始执行模块数据收割过程</li>
     * </ul>
     * @return
     */
    Collection<HarvestResult> harvest();
    
    void setRunning(boolean isRunning);

    void stop();

}
