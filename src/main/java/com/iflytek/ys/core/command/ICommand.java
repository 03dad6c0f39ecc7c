/*
 * Defines a unit of work with callbacks for error and timeout.
 */
package com.iflytek.ys.core.command;

/**
 * 命令接口
 * 
 */
public interface ICommand {
    /**
     * 命令
     */
    void execute();

    void error();

    void timeOut();
}
