/*
 * Receives the queued command when waiting for its condition fails.
 */
package com.iflytek.ys.core.command;

/**
 * 等待条件出错接口
 * 
 *
 */
public interface IWaitErrorHandler {
    void handleConditionError(ICommand command);
}
